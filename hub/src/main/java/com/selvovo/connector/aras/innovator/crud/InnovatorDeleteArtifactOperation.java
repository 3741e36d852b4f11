/*
 * Deletes the Innovator item behind an artifact handle in two requests: a query that turns the
 * handle's config id into the current item id, then a DELETE on that id.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import javax.inject.Inject;

public class InnovatorDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void deleteArtifact(final ArtifactHandle artifactHandle) {
        // A missing item makes fetchItemId throw ArtifactNotFoundException, so no DELETE is sent
        // in that case.
        String itemId = InnovatorItemIdentityFetcher.fetchItemId(restClient, getConfigId(artifactHandle));

        deleteItem(itemId);
    }

    private String getConfigId(final ArtifactHandle artifactHandle) {
        return artifactHandle.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }

    private void deleteItem(final String itemId) {
        restClient.createDelete("/{#type}('{id}')", itemId).execute(Void.class);
    }

}
