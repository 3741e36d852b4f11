/*
 * Works out which fields of an artifact differ from its stored copy, and which schema fields a
 * creation result left untouched. Changed fields come from a delta computed between the stored
 * artifact, read through the storage service, and the given one.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.collection.ArtifactCreationResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactFieldsComputer {
    private final ArtifactStorageService artifactStorageService;

    @Inject
    ArtifactFieldsComputer(ArtifactStorageService artifactStorageService) {
        this.artifactStorageService = checkNotNull(artifactStorageService);
    }

    /**
     * Empty when no artifact is stored for this artifact's handle; otherwise the delta's changed
     * fields, copied into an immutable set that drops duplicates.
     */
    public Optional<Set<Field<?>>> computeChangedFields(Integration integration, Artifact artifact) {
        return changedFieldsFromStoredArtifact(integration, artifact)
                .map(fields -> ImmutableSet.copyOf(fields));
    }

    /**
     * A schema field counts as unset when no delta in the creation result lists it, either as an
     * equal or as an equivalent field; with no deltas, every schema field is returned.
     */
    public Set<Field<?>> computeUnsetFields(Artifact createdArtifact, ArtifactCreationResult creationResult) {
        return createdArtifact.getSchema().getFields().stream().filter(f -> !inAnyDelta(creationResult, f))
                .collect(Collectors.toSet());
    }

    private Optional<List<Field<?>>> changedFieldsFromStoredArtifact(Integration integration, Artifact artifact) {
        return artifactStorageService.retrieveArtifact(integration, artifact.toHandle())
                .map(storedArtifact -> storedArtifact.createDelta(artifact)
                        .getChangedFields());
    }

    private boolean inAnyDelta(ArtifactCreationResult creationResult, Field<?> field) {
        for (ArtifactDelta delta : creationResult.getArtifactDeltas()) {
            if (delta.getChangedFields().contains(field)
                    || delta.getChangedFields().stream().anyMatch(f -> f.equivalent(field))) {
                return true;
            }
        }
        return false;
    }

}
