/*
 * Deletes an artifact with one DELETE request to its item path and reads no response body (Void).
 * The handle parameter is not used to build the path.
 */
package com.selvovo.connector.jama.crud.rest;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

import javax.inject.Inject;

public class JamaRestDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient restClient;

    @Blocking
    public void deleteArtifact(ArtifactHandle handle) {
        String path = "{#base}/items/{#$id}";
        restClient.createDelete(path).execute(Void.class);
    }
}
