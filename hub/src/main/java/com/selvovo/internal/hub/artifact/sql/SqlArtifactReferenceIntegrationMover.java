/*
 * Transforms artifact reference entries during an integration move. For each entry it walks the
 * move models in order, skips those whose source integration is not the entry's, and asks the
 * handle mover to move the handle for the first matching model. The first model that yields a
 * moved handle produces a new entry under the target integration, with a fresh key and both flags
 * cleared.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.integration.data.move.ArtifactHandleMover;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

class SqlArtifactReferenceIntegrationMover extends SqlStorageServiceMigratorTransformer<SqlArtifactReferenceEntry> {
    private final List<MoveIntegrationDataModel> models;
    private final ArtifactHandleMover artifactHandleMover;
    private final ArtifactHandleKeySerializer handleKeySerializer;

    SqlArtifactReferenceIntegrationMover(
            ArtifactHandleMover artifactHandleMover,
            ArtifactHandleKeySerializer handleKeySerializer,
            List<MoveIntegrationDataModel> models) {
        this.artifactHandleMover = artifactHandleMover;
        this.handleKeySerializer = handleKeySerializer;
        this.models = models;
    }

    @Override
    public Function<SqlArtifactReferenceEntry, Optional<SqlArtifactReferenceEntry>> transform() {
        // With models [A to B, C to D] and an entry in A, the first model is tried; if its mover
        // returns a handle, the entry moves to B. If no model returns a handle, the result is
        // empty.
        return entry -> models
                .stream()
                .map(model -> createMovedEntry().apply(model, entry))
                .flatMap(Optional::stream)
                .findFirst();
    }

    private BiFunction<MoveIntegrationDataModel, SqlArtifactReferenceEntry, Optional<SqlArtifactReferenceEntry>> createMovedEntry() {
        return (model, entry) -> {
            // Models for other source integrations never call the handle mover for this entry.
            if (!entry.integrationId.equals(model.getSourceIntegrationId())) {
                return Optional.empty();
            }
            // An empty result from the mover passes through as empty, so the stream moves on to
            // the next model.
            return artifactHandleMover
                    .moveArtifactHandleToRepository(model.getSourceIntegrationId(), entry.artifactHandle, model)
                    .map(
                    artifactHandle -> createMigratedEntry(entry, model, artifactHandle));
        };
    }

    /**
     * The new entry keeps the row ID, takes the model's target integration ID, and gets a key
     * serialized from the moved handle.
     */
    private SqlArtifactReferenceEntry createMigratedEntry(
            SqlArtifactReferenceEntry entry,
            MoveIntegrationDataModel model,
            ArtifactHandle migratedArtifactHandle) {
        return new SqlArtifactReferenceEntry(
                entry.id,
                model.getTargetIntegrationId(),
                createCacheKey(migratedArtifactHandle),
                migratedArtifactHandle,
                false,
                false);
    }

    private String createCacheKey(ArtifactHandle handle) {
        return handleKeySerializer.createKey(handle);
    }
}
