/*
 * Bundles the schemas for one collection partition: the artifact schema, the containment schema
 * and an optional creation schema. Every constructor argument is null-checked, and the object
 * cannot change afterwards.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class RestPartitionSchemas {
    private final String collectionPartitionId;
    private final RestSchema artifactSchema;
    private final RestSchema containmentSchema;
    @Nullable
    private final RestSchema artifactCreationSchema;

    public RestPartitionSchemas(@NonNull String collectionPartitionId, @NonNull RestSchema artifactSchema,
            @NonNull RestSchema containmentSchema, @NonNull Optional<RestSchema> artifactCreationSchema) {

        this.collectionPartitionId = Preconditions.checkNotNull(collectionPartitionId);
        this.artifactSchema = Preconditions.checkNotNull(artifactSchema);
        this.containmentSchema = Preconditions.checkNotNull(containmentSchema);
        // The Optional is unwrapped into a nullable field, so Optional.empty() becomes null; this
        // is why getArtifactCreationSchema is marked nullable. The Optional itself must not be
        // null.
        this.artifactCreationSchema = Preconditions.checkNotNull(artifactCreationSchema).orElse(null);

    }

    public String getCollectionPartitionId() {
        return collectionPartitionId;
    }

    public RestSchema getArtifactSchema() {
        return artifactSchema;
    }

    public RestSchema getContainmentSchema() {
        return containmentSchema;
    }

    @Nullable
    public RestSchema getArtifactCreationSchema() {
        return artifactCreationSchema;
    }

}
