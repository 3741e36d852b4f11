package com.selvovo.hub.collection;

import com.selvovo.hub.mapping.ArtifactAndModelMapping;

import java.util.Optional;

/**
 * Both lookups return empty when no such mapping applies to the given collection.
 */
public interface RepositoryCollectionArtifactAndModelMappingService {
    /**
     * Get a reference to the mapping that defines how to convert information from artifact to model.
     */
    Optional<ArtifactAndModelMapping> getMappingToModel(RepositoryCollection repositoryCollection);

    /**
     * Get a reference to the mapping that defines how to convert information from model to artifact.
     */
    Optional<ArtifactAndModelMapping> getMappingFromModel(RepositoryCollection repositoryCollection);
}
