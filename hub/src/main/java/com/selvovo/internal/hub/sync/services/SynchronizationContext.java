/*
 * Immutable bundle of everything one synchronization step between two collections needs: the
 * incoming artifact and its comparison state, source and target collections with their partition
 * ids, the flow type, the effective mapping toward the target, the collection pair, the
 * integration and field flows. Lombok generates getters and a constructor that rejects null for
 * every field, so absent partition ids or parent flow type must be passed as empty Optionals.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.services.integration.EntityFlowType;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class SynchronizationContext {
    @NonNull
    private final CollectionArtifact artifact;
    @NonNull
    private final SynchronizationState synchronizationState;
    @NonNull
    private final RepositoryCollection sourceCollection;
    @NonNull
    private final LogicalArtifact logicalArtifact;
    @NonNull
    private final RepositoryCollection targetCollection;
    @NonNull
    private final EntityFlowType entityFlowType;
    @NonNull
    private final ArtifactAndModelMapping effectiveMappingToTarget;
    @NonNull
    private final CollectionPair pair;
    @NonNull
    private final Integration integration;
    @NonNull
    private final Optional<String> sourceCollectionPartitionId;
    @NonNull
    private final Optional<String> targetCollectionPartitionId;
    @NonNull
    private final List<FieldFlow> fieldFlow;
    @NonNull
    private final Optional<EntityFlowType> parentEntityFlowType;

    public SynchronizationContext withLogicalArtifact(@NonNull LogicalArtifact logicalArtifact) {
        // Identity check, not equals: only the very same instance reuses this context; an equal
        // but distinct artifact still produces a copy.
        if (this.logicalArtifact == logicalArtifact) {
            return this;
        } else {
            // Every other field is passed through unchanged, so both contexts share the same
            // referenced objects.
            return new SynchronizationContext(artifact, synchronizationState, sourceCollection, logicalArtifact,
                    targetCollection, entityFlowType, effectiveMappingToTarget, pair, integration,
                    sourceCollectionPartitionId, targetCollectionPartitionId, fieldFlow, parentEntityFlowType);
        }
    }
}
