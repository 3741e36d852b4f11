/*
 * Cascades the deletion of a collection partition into every stored integration whose routing
 * mentions it. When entityDeleted receives a CollectionPartition, it loads each integration from
 * the Integration persistence service and tests it with referencesCollectionPartition. Each
 * matching integration is rebuilt with that partition id removed from route sources, route targets
 * and the no-match default target, drops routes left without sources or targets, and is saved
 * through update. getDeleteElementConsequences uses the same reference test to report each
 * affected integration as an UPDATE before the deletion happens. Creation and update events are
 * ignored.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * When partitions are deleted, clean up any routes that reference these partitions.
 */
@Component
class IntegrationRoutingIntegrityConstraint implements ConfigurationIntegrityConstraint {
    /**
     * Used only to label the consequences reported for affected integrations.
     */
    private final LabelProvider labelProvider;

    @Inject
    IntegrationRoutingIntegrityConstraint(LabelProvider labelProvider) {
        // Fails at construction rather than later when consequences are built.
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
        // nop
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        // nop
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        // Deletions of any other element type do not touch integrations.
        if (element instanceof CollectionPartition) {
            cascadePartitionDeletionToRoutes(configurationManagementService, (CollectionPartition) element);
        }
    }

    private void cascadePartitionDeletionToRoutes(ConfigurationManagementService configurationManagementService,
            CollectionPartition collectionPartition) {
        // Integrations that do not reference the partition are not rewritten, so unrelated
        // configuration is never re-saved.
        for (Integration integration : persistenceService(configurationManagementService).list()) {
            if (referencesCollectionPartition(integration, collectionPartition)) {
                removePartitionFromRoutes(configurationManagementService, integration, collectionPartition);
            }
        }
    }

    private void removePartitionFromRoutes(ConfigurationManagementService configurationManagementService,
            Integration integration, CollectionPartition collectionPartition) {

        // Every pair is mapped, including pairs without routing that pass through unchanged, so
        // the rebuilt integration keeps the same pairs in the same order.
        List<CollectionPair> pairs = integration.getCollectionPairs().stream()
                .map(pair -> removeRoutesForPartition(collectionPartition.getId(), pair))
                .collect(Collectors.toList());

        // Builds a new Integration from a copy with the cleaned pairs instead of changing the
        // loaded one, then persists it.
        update(configurationManagementService, integration.copy().collectionPairs(pairs).generateCollectionPairs()
                .create());
    }

    private CollectionPair removeRoutesForPartition(String partitionId, CollectionPair pair) {
        if (!pair.getRouting().isPresent()) {
            return pair;
        }

        Routing routing = pair.getRouting().get();
        // Example deleting P: a route with sources [P, Q] and targets [P] ends with targets [] and
        // is dropped, while a route with sources [Q] and targets [P, R] is kept with target R
        // only.
        List<Route> routes = routing.getRoutes().stream().map(removePartitionFromRoute(partitionId))
            .filter(route -> !route.getRouteTargets().isEmpty() && !route.getRouteSources().isEmpty()) // do not keep an empty route
            .collect(Collectors.toList());

        return pair.copy().routing(routing.copy().routes(routes).create()).create();
    }

    /**
     * Returned as a function so it can be passed to map; the id is captured once per routing.
     */
    private Function<Route, Route> removePartitionFromRoute(final String partitionId) {
        return route -> {
            List<RouteSource> routeSources = route.getRouteSources().stream()
                .filter(routeSource -> !routeSource.getCollectionPartitionId().equals(partitionId))
                .collect(Collectors.toList());

            List<RouteTarget> routeTargets = route.getRouteTargets().stream()
                .filter(rt -> !rt.getCollectionPartitionId().equals(partitionId))
                .collect(Collectors.toList());

            // Starts as the route's current strategy and is replaced only when its default target
            // is the deleted partition; otherwise it is kept as is.
            Optional<NoMatchConditionalRouteStrategy> noMatchStrategy = route.getNoMatchStrategy();
            Optional<String> defaultCollectionPartitionId = getDefaultCollectionPartitionId(route);
            if (defaultCollectionPartitionId.isPresent() && partitionId.equals(defaultCollectionPartitionId.get())) {
                // remove the default partition which is a partition to be deleted
                noMatchStrategy = Optional.of(new NoMatchConditionalRouteStrategy(true));
            }

            // The source and target lists may come back empty here; removeRoutesForPartition drops
            // such routes afterwards.
            return route.copy()
                .routeTargets(routeTargets)
                .routeSources(routeSources)
                .noMatchStrategy(noMatchStrategy)
                .create();
        };
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        // Stays empty for non-partition elements or when no integration references the partition.
        List<ConfigurationChangeConsequence> consequences = new ArrayList<>();
        if (element instanceof CollectionPartition) {
            CollectionPartition collectionPartition = (CollectionPartition) element;
            List<Integration> integrations = persistenceService(configurationManagementService).list();
            for (Integration integration : integrations) {
                if (referencesCollectionPartition(integration, collectionPartition)) {
                    // One consequence per referencing integration, so an integration with several
                    // matching routes is still listed once.
                    consequences
                            .add(ConfigurationChangeConsequence.create(integration, "Integration", labelProvider
                                    .getLabel(integration), EntityAction.UPDATE));
                }
            }
        }
        return consequences;
    }

    /**
     * Gathers the partition ids of every route endpoint and each route's default target across all
     * routed pairs, then checks for the deleted partition's id.
     */
    private boolean referencesCollectionPartition(Integration integration, CollectionPartition collectionPartition) {
        Stream<String> collectionPartitionIdsInIntegration = integration.getCollectionPairs().stream()
                .filter(p -> p.getRouting().isPresent()) // with set routing
                .map(p -> p.getRouting().get())
                .flatMap(r -> r.getRoutes().stream())
                .flatMap(r -> {
                    Stream<String> allPartitionIdsStream = r.getRouteEndpoints().stream().map(RouteEndpoint::getCollectionPartitionId);
                    Optional<String> defaultPartitionId = getDefaultCollectionPartitionId(r);
                    if (defaultPartitionId.isPresent()) {
                        // add the id of the default partition in the list of partition ids
                        allPartitionIdsStream = Stream.concat(allPartitionIdsStream,
                            Stream.of(defaultPartitionId.get()));
                    }
                    return allPartitionIdsStream;
                });

        // anyMatch stops at the first match, so the rest of the lazily built stream is not walked.
        return collectionPartitionIdsInIntegration
                .anyMatch(id -> id.equals(collectionPartition.getId()));
    }

    /**
     * Empty when the route has no no-match strategy or that strategy has no default target.
     */
    private Optional<String> getDefaultCollectionPartitionId(Route route) {
        return route.getNoMatchStrategy()
            .flatMap(NoMatchConditionalRouteStrategy::getDefaultTarget)
            .map(RouteTarget::getCollectionPartitionId);
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        // Updates never produce consequences for this constraint.
        return Collections.emptyList();
    }

    private void update(ConfigurationManagementService configurationManagementService, Integration integration) {
        // Matches on the id of the rebuilt integration, so the copy must keep the original id for
        // the stored entry to be replaced.
        persistenceService(configurationManagementService).update(new IntegrationIdPredicate(integration.getId()),
                integration);
    }

    private ConfigurationPersistenceService<Integration> persistenceService(
            ConfigurationManagementService configurationManagementService) {
        // Resolved on each call from the service passed in, rather than held as a field.
        return configurationManagementService.getConfigurationPersistenceService(Integration.class);
    }
}
