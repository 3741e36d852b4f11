/*
 * Works out which collection partitions an Integration directly depends on. It gathers partition
 * ids from two places: the endpoints of every route, and the partition filters inside any artifact
 * filter attached to the integration's collection pairs. It merges them into one set and pairs
 * each id with the configuration type that typeService returns for CollectionPartition. Any
 * element that is not an Integration yields an empty set.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.ConfigurationDependencyIdProvider;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Resolves immediate dependencies for {@link Integration}. A {@link Integration} depends on any
 * {@link CollectionPartition}s targeted by {@link Route}s or referred to by {@link ArtifactFilter}s.
 */
@Component
public class IntegrationDependencyIdProvider implements ConfigurationDependencyIdProvider {

    /**
     * Used only to look up the CollectionPartition configuration type that labels each returned
     * id.
     */
    private final ConfigurationTypeService typeService;

    @Inject
    IntegrationDependencyIdProvider(ConfigurationTypeService typeService) {
        this.typeService = typeService;
    }

    @Override
    public Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(Object element) {
        if (element instanceof Integration) {
            // The HashSet merges ids from both sources, so a partition named by a route and by a
            // filter appears once; routes {"p1","p2"} and filters {"p2","p3"} give
            // {"p1","p2","p3"}.
            Set<String> partitionIds = new HashSet<>();
            partitionIds.addAll(getPartitionIdsFromRouting((Integration) element));
            partitionIds.addAll(getPartitionIdsFromFilters((Integration) element));
            // The type lookup runs once per id; the cast to Object makes the entry match the
            // interface's Map.Entry<Object, ConfigurationType> result type.
            return partitionIds.stream()
                    .map(id -> Maps.immutableEntry((Object) id,
                            typeService.getConfigurationType(CollectionPartition.class)))
                    .collect(Collectors.toSet());
        }

        // Also reached for null, since instanceof is false for null.
        return ImmutableSet.of();
    }

    private Set<String> getPartitionIdsFromRouting(Integration integration) {
        // Flattens the endpoints of all routes into one stream; the same partition id reached
        // through several routes collapses in the set.
        return integration.getRoutes().stream().flatMap(r -> r.getRouteEndpoints().stream())
                .map(RouteEndpoint::getCollectionPartitionId).collect(Collectors.toSet());
    }

    private Set<String> getPartitionIdsFromFilters(Integration integration) {
        // Optional::stream drops collection pairs that have no artifact filter; each filter can
        // hold several partition filters, and each of those can name several ids.
        return integration.getCollectionPairs().stream().map(CollectionPair::getArtifactFilter).flatMap(Optional::stream)
                .flatMap(f -> f.getCollectionPartitionArtifactFilters().stream())
                .flatMap(cpf -> cpf.getCollectionPartitionIds().stream()).collect(Collectors.toSet());
    }
}
