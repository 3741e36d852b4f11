/*
 * Deletes an artifact by sending one DELETE to the objects endpoint. The object path is written as
 * type and external-ID placeholders in the URL template.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.clarizen.model.ClarizenItem;

public class ClarizenDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void deleteArtifact(ArtifactHandle artifact) {
        // The response is read as a ClarizenItem but its value is discarded.
        restClient.createDelete("/data/objects?id=/{#$type}/{#ExternalID}").execute(ClarizenItem.class);

    }

}
