/*
 * Deletes a card by sending DELETE /card/{id} with the card id taken from the artifact handle,
 * ignoring any response body.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;

import javax.inject.Inject;

public class LeanKitDeleteArtifactOperation extends DeleteArtifactOperation {
    @Inject
    private RestClient client;

    @Override
    protected void deleteArtifact(ArtifactHandle handle) {
        Long cardId = handle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);
        client.createDelete("/card/{id}", cardId).execute(Void.class);
    }
}
