/*
 * Builds repository metadata from Innovator server variables. retrieveMetadata makes one GET on
 * /Variable that selects keyed_name and value and filters on each name in VARIABLES. convert then
 * looks up the returned items by keyed name to set the timezone, a combined version string and
 * three "name: value" strings. A variable the server does not return shows up as "unknown" instead
 * of failing the retrieval.
 */
package com.selvovo.connector.aras.innovator.repository;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Fetches Innovator repository metadata (server version, timezone, etc.)
 */
public class InnovatorRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    /**
     * Innovator variables of interest.
     */
    private static final String TIMEZONE = "CorporateTimeZone";
    private static final String LANGUAGE = "DefaultLanguage";
    private static final String LOCALE = "DefaultLocale";
    private static final String M_S_BUILD_NUMBER = "MSBuildNumber";
    private static final String VERSION_MAJOR = "VersionMajor";
    private static final String VERSION_MINOR = "VersionMinor";
    private static final String VERSION_BUILD = "VersionBuild";
    private static final String VERSION_SP = "VersionServicePack";

    /**
     * A HashSet, so the or-clauses in the filter follow hash order, not the order written here;
     * the answer is matched by name, so that order has no effect.
     */
    private static final Set<String> VARIABLES = Sets.newHashSet(TIMEZONE, LANGUAGE, LOCALE, M_S_BUILD_NUMBER,
        VERSION_BUILD, VERSION_MAJOR, VERSION_MINOR, VERSION_SP);

    /**
     * Innovator properties of interest.
     */
    private static final String PROPERTY_KEYED_NAME = "keyed_name";
    private static final String PROPERTY_VALUE = "value";

    @Inject
    private RestClient client;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        // The server is queried on every call; nothing is cached between retrievals.
        List<InnovatorItem> metadata = fetchMetadata();
        return convert(metadata);
    }

    private List<InnovatorItem> fetchMetadata() {
        // The filter becomes, for example, "keyed_name eq 'VersionMajor' or keyed_name eq
        // 'VersionMinor' ..." with one clause per entry in VARIABLES.
        return client.createGet("/Variable?$select={properties}&$filter={filters}",
            getPropertySelection(), getFilters())
            .execute(InnovatorResponse.class)
            .getPayload()
            .getValues();
    }

    /**
     * Limits each returned item to the two attributes that convert reads.
     */
    private String getPropertySelection() {
        return PROPERTY_KEYED_NAME + "," + PROPERTY_VALUE;
    }

    private String getFilters() {
        return VARIABLES.stream()
            .map(this::getFilter)
            .collect(Collectors.joining(" or "));
    }

    /**
     * Quotes the name as an OData string literal, e.g. VersionMajor gives keyed_name eq
     * 'VersionMajor'.
     */
    private String getFilter(String variable) {
        return PROPERTY_KEYED_NAME + " eq '" + variable + "'";
    }

    private RepositoryMetadata convert(List<InnovatorItem> metadata) {
        RepositoryMetadataBuilder builder = newBuilder();
        builder.setTimezone(getValueForKeyedName(TIMEZONE, metadata));

        // Combine version parts into the complete Innovator version string
        builder.setVersion(buildVersion(metadata));

        // Add the remaining designated metadata
        builder.setAdditionalMetadata(getMetadataStringForKeyedName(M_S_BUILD_NUMBER, metadata));
        // Each additional entry is a "name: value" string, e.g. "DefaultLocale: en-US", or
        // "DefaultLocale: unknown" when the variable is missing.
        builder.setAdditionalMetadata(getMetadataStringForKeyedName(LOCALE, metadata));
        builder.setAdditionalMetadata(getMetadataStringForKeyedName(LANGUAGE, metadata));

        return builder.create();
    }

    /**
     * For example major 12, minor 0, service pack SP9 and build 1234 give "12.0 SP9 Build: 1234";
     * any missing part appears as unknown in its place.
     */
    private String buildVersion(List<InnovatorItem> metadata) {
        return MessageFormat.format("{0}.{1} {2} Build: {3}",
            getValueForKeyedName(VERSION_MAJOR, metadata),
            getValueForKeyedName(VERSION_MINOR, metadata),
            getValueForKeyedName(VERSION_SP, metadata),
            getValueForKeyedName(VERSION_BUILD, metadata));
    }

    private String getMetadataStringForKeyedName(String keyedName, List<InnovatorItem> metadata) {
        return toMetadataString(keyedName, getValueForKeyedName(keyedName, metadata));
    }

    private String toMetadataString(String keyedName, String value) {
        return MessageFormat.format("{0}: {1}", keyedName, value);
    }

    /**
     * Reads the value attribute of the first item that findItem matches by keyed_name.
     */
    private String getValueForKeyedName(String keyedName, List<InnovatorItem> metadata) {
        InnovatorItem item = findItem(metadata, keyedName);
        if (item == null) {
            // If we couldn't get the actual value, use something so the user knows this information is not available.
            return "unknown";
        }
        return item.getAttributeAsStringChecked(PROPERTY_VALUE);
    }

    @Nullable
    private InnovatorItem findItem(List<InnovatorItem> metadata, String keyedName) {
        // Calls equals on keyedName rather than on the attribute, so an item without a keyed_name
        // simply never matches; if a name repeats, the first item in response order wins.
        return metadata.stream()
            .filter(item -> keyedName.equals(item.getAttributeAsString(PROPERTY_KEYED_NAME)))
            .findFirst()
            .orElse(null);
    }
}
