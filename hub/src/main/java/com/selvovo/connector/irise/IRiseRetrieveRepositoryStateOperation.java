/*
 * Reads the server's configuration list through IRiseClient using the injected RestClient and
 * stores the requirement character limit as a Long under STRING_FIELD_MAX_LENGTH_ID.
 */
package com.selvovo.connector.irise;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.irise.model.IRiseConfiguration;
import com.selvovo.connector.irise.model.IRiseConfigurations;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class IRiseRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

    @Inject
    private RestClient client;

    public static final RepositoryStateKey<Long> STRING_FIELD_MAX_LENGTH_ID = RepositoryStateKey
            .createLongKey("string-field-max-length-id");

    @SuppressWarnings("unchecked")
    @Override
    protected void retrieveRepositoryState() {
        IRiseConfigurations configurations = new IRiseClient(client).getConfigurations();
        storeValue(STRING_FIELD_MAX_LENGTH_ID, getStringFieldMaxLength(configurations));
    }

    private static final String MAX_CHARACTER_LIMIT_KEY = "requirements.max.characterlimit";

    /**
     * Keeps only the entries keyed "requirements.max.characterlimit". With exactly one match, its
     * value is parsed as an int, so "4000" yields 4000. No match, several matches, or an
     * unparsable value such as "abc" or one beyond int range all yield Integer.MAX_VALUE
     * (2147483647).
     */
    private long getStringFieldMaxLength(IRiseConfigurations configurations) {
        List<String> maxCharacterLimit = configurations.getConfigurations().stream()
                .filter(config -> MAX_CHARACTER_LIMIT_KEY.equals(config.getKey()))
                .map(IRiseConfiguration::getValue).collect(Collectors.toList());
        if (maxCharacterLimit.size() == 1) {
            try {
                return Integer.parseInt(maxCharacterLimit.get(0));
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }
        // Some repositories have no value, so return maxInt.
        return Integer.MAX_VALUE;
    }
}
