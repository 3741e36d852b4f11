/*
 * Spring component that holds the shared options filter and service locator and creates one
 * CollectionPartitionBuilderStrategy per repository handle.
 */
package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionBuilderStrategyFactory {

    private final CollectionPartitionOptionsFilter optionsFilter;
    private final ArtifactServiceLocator artifactServiceLocator;
    public CollectionPartitionBuilderStrategyFactory(
            CollectionPartitionOptionsFilter optionsFilter,
            ArtifactServiceLocator artifactServiceLocator) {
        this.optionsFilter = optionsFilter;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * Each call returns a new strategy bound to the given handle; whatever the strategy resolves
     * from the locator depends on that handle.
     */
    public CollectionPartitionBuilderStrategy create(ArtifactRepositoryHandle repositoryHandle) {
        return new CollectionPartitionBuilderStrategy(optionsFilter, artifactServiceLocator, repositoryHandle);
    }
}
