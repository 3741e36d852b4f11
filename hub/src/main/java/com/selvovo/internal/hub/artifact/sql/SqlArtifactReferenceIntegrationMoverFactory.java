/*
 * Spring component that builds an integration mover for each batch of move models, passing in the
 * handle mover and key serializer supplied by the caller.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.integration.data.move.ArtifactHandleMover;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactReferenceIntegrationMoverFactory {

    /**
     * Each call returns a new mover bound to the given models, so separate move batches never
     * share state.
     */
    public SqlArtifactReferenceIntegrationMover create(
            ArtifactHandleMover artifactHandleMover,
            ArtifactHandleKeySerializer handleKeySerializer,
            List<MoveIntegrationDataModel> models) {
        return new SqlArtifactReferenceIntegrationMover(artifactHandleMover, handleKeySerializer, models);
    }
}
