/*
 * Turns the dependency ids from IntegrationDependencyIdProvider into CollectionPartition objects.
 * Each id is fetched from the CollectionPartitionService, ids whose partition cannot be found are
 * dropped without error, and the result is the set of partitions that were found. The reverse
 * direction is not tracked: dependents are always an empty set.
 */
package com.selvovo.internal.hub.integration;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.ConfigurationDependencyProvider;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Provides an implementation of immediate dependencies for {@link Integration}.
 */
@Component
public class IntegrationDependencyProvider implements ConfigurationDependencyProvider {

    /**
     * Held as a Provider, so the service is obtained at each retrieval rather than in the
     * constructor.
     */
    private final Provider<CollectionPartitionService> collectionPartitionServiceProvider;
    private final IntegrationDependencyIdProvider integrationDependencyIdProvider;

    @Inject
    IntegrationDependencyProvider(Provider<CollectionPartitionService> collectionPartitionServiceProvider,
            IntegrationDependencyIdProvider integrationDependencyIdProvider) {
        this.collectionPartitionServiceProvider = collectionPartitionServiceProvider;
        this.integrationDependencyIdProvider = integrationDependencyIdProvider;
    }

    @Override
    public Set<Object> getImmediateDependencies(Object element) {
        // Keys are cast to String because the id provider builds them from string ids; a
        // non-String key would throw ClassCastException. A non-Integration element gives no ids
        // and so an empty result.
        return this.integrationDependencyIdProvider.getImmediateDependencyIds(element).stream()
                .map(Map.Entry::getKey).map(String.class::cast).map(this::retrievePartitionSafely)
                .flatMap(Optional::stream).collect(Collectors.toSet());
    }

    /**
     * Only NotFoundException is turned into an empty Optional; any other exception from retrieve
     * propagates to the caller.
     */
    private Optional<CollectionPartition> retrievePartitionSafely(String id) {
        try {
            CollectionPartitionService collectionPartitionService = collectionPartitionServiceProvider.get();
            return Optional.of((collectionPartitionService.retrieve(id)));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    @Override
    public Set<Object> getImmediateDependents(Object element) {
        // Returns the immutable empty set for every element.
        return Collections.emptySet();
    }

}
