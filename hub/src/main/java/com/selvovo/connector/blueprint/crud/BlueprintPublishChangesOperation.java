/*
 * Publishes one artifact's pending changes. It POSTs the list from
 * BlueprintVersionControlChangesBuilder to the publish URL through the RestClient given at
 * construction, using the same payload that BlueprintDiscardChangesOperation sends.
 */
package com.selvovo.connector.blueprint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintPublishChangesResponse;
import com.selvovo.connector.blueprint.model.BlueprintVersionControlArtifact;

import java.util.List;

public class BlueprintPublishChangesOperation {
    private final RestClient client;

    public BlueprintPublishChangesOperation(RestClient restClient) {
        this.client = restClient;
    }

    public void publish(ArtifactHandle artifact) {
        String publishUrl = new BlueprintUrlBuilder().toPublishUrl();
        List<BlueprintVersionControlArtifact> toPublish = new BlueprintVersionControlChangesBuilder(artifact).build();
        // The body is read as BlueprintPublishChangesResponse but never returned.
        client.doPost(publishUrl, BlueprintPublishChangesResponse.class, toPublish);
    }

}
