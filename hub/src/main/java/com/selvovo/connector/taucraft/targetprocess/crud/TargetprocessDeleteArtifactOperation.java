/*
 * Deletes an artifact by sending an HTTP DELETE to a path built from the handle's artifact type
 * and Targetprocess id.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import javax.inject.Inject;

public class TargetprocessDeleteArtifactOperation extends DeleteArtifactOperation {
    @Inject
    private RestClient restClient;

    @Override
    @Blocking
    protected void deleteArtifact(ArtifactHandle handle) {
        // The path segment comes from `toArtifactPath` and the id from the handle's ID attribute;
        // `Void.class` means no response body is read.
        restClient.createDelete("/{path}/{id}", TargetprocessUtils.toArtifactPath(handle),
                handle.getAttributeChecked(TargetprocessFields.ID)).execute(Void.class);
    }
}
