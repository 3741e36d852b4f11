/*
 * Deletes an artifact by sending a DELETE on the fixtures path template with the client's base
 * path set to empty, expecting no response body.
 */
package com.selvovo.connector.xebialabs.xlrelease.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

import javax.inject.Inject;

public class XlReleaseDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient client;

    @Override
    protected void deleteArtifact(ArtifactHandle handle) {
        client.withBasePath("")
              .createDelete("/fixtures/{#id}")
              .execute(Void.class);
    }

}
