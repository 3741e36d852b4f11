/*
 * Looks up a single epic by the numeric id that a search supplies, and runs only where
 * GitLabIsEpicType holds. performSearch first screens the id with isNotAnEpicId, so text that is
 * not a positive number within the ID field's maximum ends the search with no request. Otherwise
 * one GET fetches the epic and hands it to the consumer.
 */
package com.selvovo.connector.gitlab.issues.search.epics;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.constraint.LongFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LongMaxValue;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.model.GitLabEpic;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.search.GitLabAbstractSearchOperation;

import java.util.function.Consumer;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicFormattedIdSearchOperation extends GitLabAbstractSearchOperation<GitLabEpic> {
    /**
     * Upper bound for accepted ids, read once from the max-value constraint of the ID field.
     */
    private static final long MAX_ID_VALUE = GitLabFields.ID.getConstraints()
            .getConfiguration(LongFieldConstraints.MAX_VALUE).getValue();

    @Inject
    private RestClient client;

    @Override
    public void performSearch(SearchDefinition searchDefinition, Consumer<GitLabEpic> results) {
        String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        if (isNotAnEpicId(formattedId)) {
            return;
        }
        try {
            GitLabEpic result = client.doGet("/groups/{#project_id}/epics/{#formattedId}", GitLabEpic.class);
            results.accept(result);
        } catch (ConnectorException e) {
            // Only permission failures are swallowed, and they leave the consumer without a
            // result; any other connector error still reaches the caller.
            if (!e.getMessage().contains("Permission denied")) {
                throw e;
            }
            // silently ignore permission denied
        }
    }

    private boolean isNotAnEpicId(String formattedId) {
        // For example "42" parses and passes, "0" or "-7" fail the range check, and "4x" or a
        // number too big for a long gives null.
        Long longValue = Longs.tryParse(formattedId);
        if (longValue == null) {
            return true;
        } else {
            // reject ids outside the valid range
            return longValue <= 0 || longValue > MAX_ID_VALUE;
        }
    }
}
