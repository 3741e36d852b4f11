package com.selvovo.hub.collection;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Optional;

/**
 * Partitions are stored as configuration keyed by String id and also act as an options provider.
 */
public interface CollectionPartitionService
        extends OptionsProvider, ConfigurationService<String, CollectionPartition> {
    /**
     * Create a new scope builder to reflect a {@link CollectionPartition} model as constructed from the provided
     * repository handle.
     * 
     * @param repositoryHandle
     *            assumes a valid repository handle.
     */
    CollectionPartitionBuilder newCollectionPartitionBuilder(ArtifactRepositoryHandle repositoryHandle)
            throws NotFoundException, ConfigurationUnavailableException;

    /**
     * Get all partitions that are defined for the given collection.
     */
    List<CollectionPartition> findCollectionPartitions(RepositoryCollection collection);

    /**
     * Get the collection partition that is the exemplar of the collection.
     * 
     * @return the exemplar collection partition
     */
    CollectionPartition getExemplarCollectionPartition(RepositoryCollection collection) throws NotFoundException;

    /**
     * Find the equivalent partition in the given collection for the provided partition or return empty.
     */
    Optional<CollectionPartition> findEquivalentPartitionInCollection(RepositoryCollection relatedRepositoryCollection,
            CollectionPartition collectionPartition);

    /**
     * Check whether a partition is valid in the sense of a valid configuration.
     */
    boolean isPartitionValid(CollectionPartition partition);
}
