/*
 * Discards one artifact's pending version-control changes. It POSTs the list built by
 * BlueprintVersionControlChangesBuilder to the discard URL and retries when the post throws
 * RetryOperationException.
 */
package com.selvovo.connector.blueprint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintDiscardChangesResponse;
import com.selvovo.connector.blueprint.model.BlueprintVersionControlArtifact;

import java.util.List;

public class BlueprintDiscardChangesOperation {
    private static final int MAX_RETRIES = 3;

    public void discard(ArtifactHandle handle, RestClient restClient) {
        String discardUrl = BlueprintUrlBuilder.toDiscardUrl();
        List<BlueprintVersionControlArtifact> toDiscard = new BlueprintVersionControlChangesBuilder(handle).build();
        discardWithRetries(discardUrl, toDiscard, restClient);
    }

    private void discardWithRetries(String discardUrl, List<BlueprintVersionControlArtifact> toDiscard,
            RestClient restClient) {

        RetryOperationException e;
        int retries = 0;
        // MAX_RETRIES counts extra attempts. After successive failures, retries goes 1, 2, 3, then
        // 4, and the loop stops at 4, so at most four posts are made. Only RetryOperationException
        // is retried; any other exception leaves at once.
        do {
            e = null;
            try {
                performDiscard(discardUrl, toDiscard, restClient);
            } catch (RetryOperationException roe) {
                e = roe;
            }
        } while (++retries <= MAX_RETRIES && e != null);
        // Reached only after every attempt has failed, and it rethrows the exception from the last
        // attempt.
        if (e != null) {
            throw e;
        }
    }

    private void performDiscard(String discardUrl, List<BlueprintVersionControlArtifact> toDiscard,
            RestClient restClient) {
        restClient.doPost(discardUrl, BlueprintDiscardChangesResponse.class, toDiscard);
    }
}
