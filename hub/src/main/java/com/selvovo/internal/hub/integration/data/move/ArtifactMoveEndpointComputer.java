/*
 * Decides whether a stored artifact belongs to the data being moved by finding the first model
 * route endpoint that contains it. sourceEndpointIfMoving loads the source integration's routes
 * and groups those endpoints and the model's endpoints by partition. For each model endpoint it
 * checks partition membership, and it adds a container check only when the endpoint has container
 * attributes and the model does not cover every integration endpoint on that partition. The
 * container check asks RouteMatcher about the stored entity. When that fails with an
 * invalid-artifact error, it retries once with the latest artifact fetched by handle and treats
 * any further failure as not contained.
 */
package com.selvovo.internal.hub.integration.data.move;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.route.RouteMatcher;
import com.selvovo.internal.hub.integration.data.move.route.RouteEqualityService;
import com.selvovo.internal.hub.integration.data.move.route.RouteGrouper;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ArtifactMoveEndpointComputer {

    private final Logger logger = LoggerFactory.getLogger(ArtifactMoveEndpointComputer.class);

    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final IntegrationService integrationService;
    private final CollectionPartitionService collectionPartitionService;
    private final RouteEqualityService routeEqualityService;
    private final RouteGrouper routeGrouper;
    private final RouteMatcher routeMatcher;
    private final ArtifactProvider artifactProvider;

    @Inject
    ArtifactMoveEndpointComputer(CollectionPartitionArtifactService collectionPartitionArtifactService,
                                 IntegrationService integrationService, CollectionPartitionService collectionPartitionService,
                                 RouteEqualityService routeEqualityService, RouteGrouper routeGrouper, RouteMatcher routeMatcher, ArtifactProvider artifactProvider) {
        this.collectionPartitionArtifactService =
                checkNotNull(collectionPartitionArtifactService);
        this.integrationService = checkNotNull(integrationService);
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
        this.routeEqualityService = checkNotNull(routeEqualityService);
        this.routeGrouper = checkNotNull(routeGrouper);
        this.routeMatcher = routeMatcher;
        this.artifactProvider = artifactProvider;
    }

    /**
     * Returns the first model endpoint, in model order, whose partition holds the artifact and
     * whose containers also hold it when required. The result is empty when none match or the
     * model has no endpoints. The integration lookup and both groupings happen once per call,
     * before the per-endpoint filtering.
     */
    Optional<RouteEndpoint> sourceEndpointIfMoving(MoveIntegrationDataModel model, StoredArtifact storedArtifact) {
        checkNotNull(model, "must provide model");
        checkNotNull(storedArtifact, "must provide storedArtifact");
        Integration sourceIntegration = integrationService.retrieve(model.getSourceIntegrationId());
        List<Route> integrationRoutes = sourceIntegration.getRoutes();
        // Both groupings are later looked up by the endpoint's collection partition id. The first
        // starts from whole routes, the second from the model's flat endpoint list.
        ListMultimap<String, RouteEndpoint> integrationEndpointsByPartition =
                routeGrouper.getRouteEndpointsByPartition(integrationRoutes);
        ListMultimap<String, RouteEndpoint> modelEndpointsByPartition =
                routeGrouper.groupRouteEndpointsByPartition(model.getRouteEndpoints());
        // shouldMatchContainers is evaluated per endpoint inside the filter, and findFirst stops
        // evaluating further endpoints once one matches.
        return model.getRouteEndpoints().stream()
                .filter(routeEndpoint -> isArtifactInRouteEndpoint(routeEndpoint, storedArtifact,
                        shouldMatchContainers(integrationEndpointsByPartition, modelEndpointsByPartition, routeEndpoint)))
                .findFirst();
    }

    private boolean isArtifactInRouteEndpoint(RouteEndpoint routeEndpoint, StoredArtifact storedArtifact,
                                              boolean shouldMatchContainers) {
        // Retrieves the partition by id on every check, so a model with several endpoints on one
        // partition retrieves it once per endpoint tried.
        return isInTarget(collectionPartitionService.retrieve(routeEndpoint.getCollectionPartitionId()), storedArtifact,
                routeEndpoint, shouldMatchContainers);
    }

    private boolean isInTarget(CollectionPartition partition, StoredArtifact storedArtifact,
                               RouteEndpoint routeEndpoint, boolean shouldMatchContainers) {
        boolean isInTarget = isArtifactInPartition(partition, storedArtifact);
        if (shouldMatchContainers) {
            // The partition check always runs first. Because && short-circuits, the costlier
            // container match runs only when it is required and the partition check passed.
            isInTarget = isInTarget && isArtifactInContainers(routeEndpoint, partition, storedArtifact);
        }
        return isInTarget;
    }

    private boolean isArtifactInContainers(RouteEndpoint routeEndpoint, CollectionPartition collectionPartition,
                                           StoredArtifact storedArtifact) {
        try {
            // Matches against the entity held by the stored artifact. An
            // InvalidArtifactEventException here leads to the fallback below instead of
            // propagating.
            return routeMatcher.routeEndpointContainsEntity(routeEndpoint, collectionPartition, storedArtifact.getEntity());
        } catch (InvalidArtifactEventException e) {
            logger.info(
                    "Stored artifact {} could not be found or has invalid attributes; attempting to retrieve latest artifact",
                    storedArtifact.getHandle().getDisplayString());
            return isLatestArtifactContainedInRouteEndpoint(routeEndpoint, collectionPartition, storedArtifact);
        }
    }

    /**
     * Returns a boxed Boolean that is never null. A missing latest artifact maps to false through
     * orElse, and a second invalid-artifact failure from the matcher also yields false.
     */
    private Boolean isLatestArtifactContainedInRouteEndpoint(RouteEndpoint routeEndpoint,
            CollectionPartition collectionPartition, StoredArtifact storedArtifact) {
        try {
            // getLatestArtifact already turns retrieval failures of this exception type into an
            // empty Optional, so the catch below effectively covers the matcher call on the
            // fetched artifact.
            return getLatestArtifact(storedArtifact).map(
                    artifact -> routeMatcher.routeEndpointContainsEntity(routeEndpoint, collectionPartition, artifact))
                    .orElse(false);
        } catch (InvalidArtifactEventException e) {
            logger.info("Artifact {} has invalid attributes and will not be moved",
                    storedArtifact.getHandle().getDisplayString());
            return false;
        }
    }

    private Optional<Artifact> getLatestArtifact(StoredArtifact storedArtifact) {
        try {
            // Fetches by the stored artifact's handle. Optional.of throws if the provider returns
            // null rather than giving empty.
            return Optional.of(artifactProvider.retrieveArtifact(storedArtifact.getHandle()));
        } catch (InvalidArtifactEventException e) {
            logger.info("Artifact {} no longer exists and will not be moved",
                    storedArtifact.getHandle().getDisplayString());
            return Optional.empty();
        }
    }

    private boolean isArtifactInPartition(CollectionPartition partition, StoredArtifact storedArtifact) {
        return collectionPartitionArtifactService.inPartition(partition, storedArtifact.withHandleFromStoredArtifact());
    }

    /**
     * Containers only need to be matched when the route endpoint has container attributes and the model's endpoints
     * for its partition do not cover all of the integration's endpoints for that partition.
     */
    private boolean shouldMatchContainers(ListMultimap<String, RouteEndpoint> integrationRouteEndpointsByPartition,
                                          ListMultimap<String, RouteEndpoint> modelRouteSourcesByPartition, RouteEndpoint routeEndpoint) {
        // Example: the integration has endpoints E1 and E2 on partition P, and the model moves
        // only E1, which has container attributes. E2 has no equivalent in the model list, so
        // containers must match and artifacts of P outside E1's containers are excluded. If the
        // model also moves E2, every integration endpoint is covered and partition membership
        // alone decides. A partition missing from the integration's routes gives an empty list,
        // for which allMatch is true, so no container match is needed.
        return !routeEndpoint.getContainerAttributes().isEmpty() && !secondContainsAllOfFirst(
                integrationRouteEndpointsByPartition.get(routeEndpoint.getCollectionPartitionId()),
                modelRouteSourcesByPartition.get(routeEndpoint.getCollectionPartitionId()),
                routeEqualityService::areRouteEndpointsEquivalent);
    }

    /**
     * @return true if every element of {@code first} has a corresponding element
     *         in {@code second} which, when invoked with {@code
     *         equalityFunction}, returns true
     */
    private <T> boolean secondContainsAllOfFirst(List<T> first, List<T> second,
                                                 BiFunction<T, T, Boolean> equalityFunction) {
        // Compares every pair, so the cost grows with the product of both sizes. An empty first
        // list returns true, and a non-empty first list with an empty second returns false.
        return first.stream().allMatch(firstElement -> second.stream()
                .anyMatch(secondElement -> equalityFunction.apply(firstElement, secondElement)));
    }
}
