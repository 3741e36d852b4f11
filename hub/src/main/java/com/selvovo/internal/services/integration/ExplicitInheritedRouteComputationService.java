/*
 * Derives a route target for a partition from the routing of a container integration. The
 * partition is first mapped to an equivalent partition in the container collection, and the
 * container pair whose source is that collection supplies the routing. A matching route with a
 * single target is required. That target's partition is then mapped to its equivalent in the other
 * collection of the original integration, keeping the container target's attributes, filter
 * predicate and containment schema. An empty result covers missing equivalents, missing routing,
 * no matching route and routes with several targets.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.route.RouteMatcher;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ExplicitInheritedRouteComputationService {

    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final EquivalentCollectionPartitionFinder equivalentPartitionFinder;
    private final RouteMatcher routeMatcher;
    private final HubCacheInvalidationService hubCacheInvalidationService;

    @Inject
    public ExplicitInheritedRouteComputationService(RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            EquivalentCollectionPartitionFinder equivalentPartitionFinder, RouteMatcher routeMatcher,
            HubCacheInvalidationService hubCacheInvalidationService) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.equivalentPartitionFinder = equivalentPartitionFinder;
        this.routeMatcher = routeMatcher;
        this.hubCacheInvalidationService = hubCacheInvalidationService;
    }

    public Optional<RouteTarget> computeExplicitlyInheritedRouteTarget(Integration integration,
            CollectionPartition partition, Artifact sourceArtifact,
            Integration containerIntegration) {
        Optional<Route> route = getRoute(integration, partition, containerIntegration, sourceArtifact);
        // A route with several targets yields empty. Only a single-target route is carried over,
        // and getOnlyElement below throws if the route has no targets at all.
        if (!route.isPresent() || route.get().getRouteTargets().size() > 1) {
            return Optional.empty();
        }
        RouteTarget target = Iterables.getOnlyElement(route.get().getRouteTargets());
        // The container target's partition is resolved so that its equivalent can be searched in
        // the original integration's target collection.
        CollectionPartition containerPartition = collectionPartitionService.retrieve(target.getCollectionPartitionId());
        return equivalentPartitionFinder.findEquivalentPartitionInCollection(containerPartition,
                getTargetCollection(integration, partition))
                .map(cp -> new RouteTarget(cp.getId(), target.getContainerAttributes(),
                        target.getArtifactFilterPredicate(), target.getContainmentSchema()));
    }

    private Optional<Route> getRoute(Integration integration, CollectionPartition partition,
            Integration containerIntegration, Artifact sourceArtifact) {
        Optional<CollectionPartition> equivalentContainerPartition = equivalentPartitionFinder
                .findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(
                        integration, partition, containerIntegration);
        if (!equivalentContainerPartition.isPresent()) {
            return Optional.empty();
        }
        // The collection enclosing the equivalent container partition identifies which container
        // pair supplies the routing.
        RepositoryCollection containerCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(equivalentContainerPartition.get().getId());
        // The first pair whose source is that collection is taken; get() throws if the container
        // integration has no such pair.
        CollectionPair collectionPair = containerIntegration
                .getCollectionPairs().stream()
                .filter(pair -> pair.getSourceCollectionId().equals(containerCollection.getId())).findFirst().get();
        if (!collectionPair.getRouting().isPresent()) {
            return Optional.empty();
        }
        Optional<Route> matchingRoute = routeMatcher.getMatchingRoute(collectionPair.getRouting().get(),
                equivalentContainerPartition.get(), sourceArtifact, Optional.empty());
        // retry once if the container link cache was invalidated
        if (!matchingRoute.isPresent()
                && hubCacheInvalidationService.invalidateContainerLinkCache(partition)) {
            // The retry passes identical arguments, so it can differ only through state refreshed
            // by the invalidation. Its result is returned even if it is still empty.
            matchingRoute = routeMatcher.getMatchingRoute(collectionPair.getRouting().get(),
                    equivalentContainerPartition.get(), sourceArtifact, Optional.empty());
        }
        return matchingRoute;
    }

    private RepositoryCollection getTargetCollection(Integration integration,
            CollectionPartition sourcePartition) {
        RepositoryCollection sourceCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(sourcePartition
                        .getId());
        // The target collection is the first integration collection id that differs from the
        // source partition's enclosing collection. For an integration with collections X and Y and
        // a partition in X, Y is retrieved. get() throws if no such id exists.
        return integration.getCollectionIds().stream()
                .filter(Predicates.not(sourceCollection.getId()::equals))
                .findFirst()
                .map(repositoryCollectionService::retrieve).get();
    }
}
