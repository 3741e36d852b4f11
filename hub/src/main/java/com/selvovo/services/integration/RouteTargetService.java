package com.selvovo.services.integration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.List;
import java.util.Optional;

/**
 * Service for retrieving RouteTargets. A {@link RouteTarget} is the place where new artifacts are "routed",
 * given artifact id, and collection pair. This service finds the routing by examining the collection pairs that
 * target the target logical artifact of the desired routing.
 * 
 */
public interface RouteTargetService {

	/**
	 * Finds the route target in the forward direction, from an incoming artifact event and, when
	 * present, the artifact. An empty result means no route matched.
	 */
	Optional<RouteTarget> getRouteTarget(ArtifactEvent source, Optional<Artifact> artifact, Integration integration,
			LogicalArtifact remoteLogicalArtifact);

	/**
	 * Locates the route target via the 'backward' direction, i.e., using the target side route data of the collection
	 * pair to locate the source of the routing.
	 */
	Optional<RouteTarget> getRouteTarget(CollectionPair collectionPair, Artifact artifact, Integration integration,
			LogicalArtifact localLogicalArtifact);

	/**
	 * Finds all the "route targets" (exit points from an integration) where routed artifacts may be moved to, given a
	 * route source
	 * (incoming artifact event) and an integration.
	 * 
	 */
	List<RouteTarget> getPotentialRouteTargets(ArtifactEvent source, Integration integration);

	/**
	 * Get the repositories and milestones corresponding to one side of an integration. We do this by searching for
	 * "collection references" in the collection pairs. These references are mirrored on the opposite side of the
	 * integration, so finding them from either side is a valid way to find the repositories that may act as the
	 * other side of the integration.
	 * <p>
	 * The logicalArtifact is not included in the queries, as it does not matter that it is equal to the target. (When
	 * we are diagnosing problems with the integration it is supplied, we cannot rule out that it is identifying
	 * something that will, at some point in the future be designated as the target, but is broken for some reason).
	 * </p>
	 */
	Optional<RouteTarget> routeTargetOfRoute(Integration integration, CollectionPair sourcePair, Route route,
			LogicalArtifact logicalArtifact);
}
