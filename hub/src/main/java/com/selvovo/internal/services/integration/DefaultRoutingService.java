/*
 * Answers routing questions about an integration's collection pairs: which partitions and
 * collections act as route sources or targets, and whether a route is fully configured. Source and
 * target partition lists are built the same way. Partition ids named by explicit routes are merged
 * across pairs and looked up through the partition service. Then partitions from each pair's
 * source or target collection that pass the implicit-routing predicates are appended. Only
 * repository collections contribute implicit candidates, and route completeness depends only on a
 * route's targets and its no-match default target.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.services.integration.ImplicitCollectionPartitionRoutingPredicates;
import com.selvovo.services.integration.RoutingService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultRoutingService implements RoutingService {

    private final CollectionPartitionService collectionPartitionService;
    private final CollectionService collectionService;
    /**
     * Supplies the predicates that decide whether a partition is implicitly routed in the source
     * or in the target of a given integration.
     */
    private final ImplicitCollectionPartitionRoutingPredicates collectionPartitionMapper;

    @Inject
    DefaultRoutingService(CollectionPartitionService collectionPartitionService, CollectionService collectionService,
            ImplicitCollectionPartitionRoutingPredicates collectionPartitionMapper) {
        // Each collaborator is null-checked here, so a missing dependency fails at construction
        // rather than on the first routing query.
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
        this.collectionService = checkNotNull(collectionService);
        this.collectionPartitionMapper = checkNotNull(collectionPartitionMapper);
    }

    @Override
    public boolean hasMissingConfiguration(Route route) {
        // A route has missing configuration exactly when isCompletelyConfigured rejects it, so
        // both share the rules described there.
        return !isCompletelyConfigured(route);
    }

    @Override
    public List<CollectionPartition> getAllSourceCollectionPartitions(Integration integration) {
        checkIntegration(integration);
        // Explicit sources are the partition ids of every route source in every routed pair.
        List<CollectionPartition> explicitlyRoutedPartitions = getRoutedCollectionPartitions(integration,
                r -> r.getRouteSources().stream().map(RouteSource::getCollectionPartitionId));
        // The result is immutable with explicit partitions first; the two parts are concatenated
        // as they are, so a partition both explicitly and implicitly routed appears twice.
        return ImmutableList.<CollectionPartition> builder().addAll(explicitlyRoutedPartitions)
                .addAll(getImplicitlyRoutedSourceCollectionPartitions(integration)).build();
    }

    @Override
    public List<Collection> getAllSourceCollections(Integration integration) {
        checkIntegration(integration);
        // Only pairs whose routing exists and applies to the whole collection count, and each
        // one's source collection is retrieved separately. Two such pairs sharing a source
        // collection therefore yield it twice, and an integration with no such routing yields an
        // empty list.
        return integration.getCollectionPairs().stream()
                .filter(pair -> pair.getRouting().isPresent() && pair.getRouting().get().appliesToWholeCollection())
                .map(CollectionPair::getSourceCollectionId)
                .map(collectionId -> collectionService.retrieve(collectionId))
                .collect(Collectors.toList());
    }

    @Override
    public List<CollectionPartition> getAllTargetCollectionPartitions(Integration integration) {
        checkIntegration(integration);
        List<CollectionPartition> explicitlyRoutedPartitions = getRoutedCollectionPartitions(integration,
                r -> r.getRouteTargets().stream().map(RouteTarget::getCollectionPartitionId));
        return ImmutableList.<CollectionPartition> builder().addAll(explicitlyRoutedPartitions)
                .addAll(getImplicitlyRoutedTargetCollectionPartitions(integration)).build();
    }

    private List<CollectionPartition> getImplicitlyRoutedSourceCollectionPartitions(Integration integration) {
        return getImplicitlyRoutedCollectionPartitions(integration, CollectionPair::getSourceCollectionId,
                partition -> collectionPartitionMapper
                        .partitionImplicitlyRoutedInSource(integration, partition));
    }

    private List<CollectionPartition> getImplicitlyRoutedTargetCollectionPartitions(Integration integration) {
        return getImplicitlyRoutedCollectionPartitions(integration, CollectionPair::getTargetCollectionId,
                partition -> collectionPartitionMapper
                        .partitionImplicitlyRoutedInTarget(integration, partition));
    }

    private List<CollectionPartition> getImplicitlyRoutedCollectionPartitions(Integration integration,
            Function<CollectionPair, String> pairSideCollectionId,
            Predicate<CollectionPartition> partitionImplicitlyRoutedPredicate) {
        // Candidates are drawn from the given side's collection of each pair; the mapper predicate
        // decides whether a partition is implicitly routed.
        return integration.getCollectionPairs().stream().map(pairSideCollectionId)
                .flatMap(this::getCollectionPartitions).filter(partitionImplicitlyRoutedPredicate)
                .collect(Collectors.toList());
    }

    /**
     * Partitions are looked up only for repository collections; any other collection kind
     * contributes no candidates instead of raising an error.
     */
    private Stream<CollectionPartition> getCollectionPartitions(String collectionId) {
        Collection collection = collectionService.retrieve(collectionId);
        if (collection instanceof RepositoryCollection) {
            return collectionPartitionService
                    .findCollectionPartitions(RepositoryCollection.class.cast(collection)).stream();
        } else {
            return Stream.empty();
        }
    }

    /**
     * A route with zero or one target is always complete. With several targets, at most one target
     * may lack an artifact filter predicate, and that one must equal the no-match default target.
     * For example, with targets A (filtered) and B (unfiltered) and default B the result is true.
     * Adding an unfiltered C makes two unfiltered targets, so the result is false. With every
     * target filtered, the result is true.
     */
    private boolean isCompletelyConfigured(Route route) {
        if (isConditionalRoute(route)) {
            List<RouteTarget> routeTargetsWithNoPredicate = getRouteTargetsWithNoPredicate(route);
            if (!routeTargetsWithNoPredicate.isEmpty()) {
                Optional<RouteTarget> defaultTarget = getDefaultTarget(route);
                return routeTargetsWithNoPredicate.size() == 1
                        && routeTargetWithNoPredicateIsDefault(routeTargetsWithNoPredicate.get(0), defaultTarget);
            }
        }
        return true;
    }

    private List<RouteTarget> getRouteTargetsWithNoPredicate(Route route) {
        return route.getRouteTargets().stream()
                .filter(routeTarget -> !routeTarget.getArtifactFilterPredicate().isPresent())
                .collect(Collectors.toList());
    }

    private Optional<RouteTarget> getDefaultTarget(Route route) {
        return route.getNoMatchStrategy().flatMap(strategy -> strategy.getDefaultTarget());
    }

    /**
     * Matching compares partition id and container attributes by equals, not object identity, so a
     * default target stored separately from the route's targets still matches. An absent default
     * never matches.
     */
    private boolean routeTargetWithNoPredicateIsDefault(RouteTarget routeTarget, Optional<RouteTarget> defaultTarget) {
        return defaultTarget.isPresent()
                && defaultTarget.get().getCollectionPartitionId().equals(routeTarget.getCollectionPartitionId())
                && defaultTarget.get().getContainerAttributes().equals(routeTarget.getContainerAttributes());
    }

    private boolean isConditionalRoute(Route route) {
        // Only routes with more than one target are checked for unfiltered targets; single-target
        // routes pass isCompletelyConfigured directly.
        return route.getRouteTargets().size() > 1;
    }

    private List<CollectionPartition> getRoutedCollectionPartitions(
            Integration integration,
            Function<? super Route, ? extends Stream<String>> routeToCollectionPartitionIds) {
        // Ids are gathered into a set per pair, and reduce merges the sets starting from an empty
        // set. A partition named by several routes or pairs is therefore retrieved only once, and
        // the merged order follows ImmutableSet insertion order.
        return integration.getCollectionPairs().stream()
                .filter(pair -> pair.getRouting().isPresent())
                .map(pair -> pair.getRouting().get().getRoutes().stream()
                        .flatMap(routeToCollectionPartitionIds).collect(Collectors.toSet()))
                .reduce(Collections.<String> emptySet(), (x, y) -> ImmutableSet.<String> builder().addAll(x)
                        .addAll(y).build())
                .stream()
                .map(collectionPartitionId -> collectionPartitionService.retrieve(collectionPartitionId))
                .collect(Collectors.toList());
    }

    private void checkIntegration(Integration integration) {
        checkNotNull(integration, "Must provide integration");
    }
}
