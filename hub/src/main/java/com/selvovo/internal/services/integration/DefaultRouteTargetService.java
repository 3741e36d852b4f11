/*
 * Chooses the route target an artifact should flow to within an integration. Each lookup first
 * picks the collection pair whose source collection is the artifact's collection, uses its routing
 * only while artifacts are flowing, and asks the route matcher for a route. That route is then
 * reduced to a target: first by filter predicates, then by the route's no-match strategy, which
 * may supply a default target or throw. Event lookups that still find nothing can fall back to the
 * default target of an enclosing container integration, and a separate path lists every potential
 * target without testing filters or raising errors.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.route.RouteMatcher;
import com.selvovo.services.integration.IntegrationRouteTargetService;
import com.selvovo.services.integration.NoMatchingConditionalRouteException;
import com.selvovo.services.integration.RouteTargetService;
import com.selvovo.services.integration.RoutingService;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultRouteTargetService implements RouteTargetService {
	private final RoutingService routingService;
	private final CollectionService collectionService;
	private final HubContextService contextService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final RouteMatcher routeMatcher;
	private final IntegrationRouteTargetService integrationRouteTargetService;
	private final IntegrationService integrationService;

	@Inject
	DefaultRouteTargetService(RoutingService routingService, CollectionService collectionService,
			HubContextService contextService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService, RouteMatcher routeMatcher,
			IntegrationRouteTargetService integrationRouteTargetService, IntegrationService integrationService) {
		this.routingService = checkNotNull(routingService);
		this.collectionService = checkNotNull(collectionService);
		this.contextService = checkNotNull(contextService);
		this.repositoryCollectionArtifactService = checkNotNull(repositoryCollectionArtifactService);
		this.routeMatcher = checkNotNull(routeMatcher);
		this.integrationRouteTargetService = checkNotNull(integrationRouteTargetService);
		this.integrationService = checkNotNull(integrationService);
	}

	/**
	 * Resolves the target for an artifact event. A missing pair, non-flowing routing or no
	 * matching route makes the first stage empty, and a remove event is flagged to the matcher. If
	 * a primary artifact exists and the integration has a parent container integration in its
	 * enclosing scenario, the enclosing container's default target is tried next.
	 */
	@Override
	public Optional<RouteTarget> getRouteTarget(@NonNull ArtifactEvent artifactEvent,
			Optional<Artifact> primaryArtifact, @NonNull Integration integration,
			@NonNull LogicalArtifact logicalArtifact) {

		Optional<CollectionPair> matchingCollectionPair = getCollectionPair(integration,
				artifactEvent.getCollectionId());

		// The route is computed outside the pair lambda because the container fallback below needs
		// it to read the no-match strategy.
		Optional<Route> matchingRoute = matchingCollectionPair
				.flatMap(this::getEnabledRouting)
				.flatMap(
						routing -> routeMatcher.getMatchingRoute(routing, integration,
								artifactEvent.getCollectionPartitionId(), artifactEvent.getArtifactHandle(),
								artifactEvent instanceof ArtifactRemoveEvent, primaryArtifact, logicalArtifact));

		Optional<RouteTarget> routeTarget = matchingCollectionPair.flatMap(collectionPair -> {
			return matchingRoute.map(route -> routeTargetOfRoute(integration, collectionPair,
					route, logicalArtifact)).orElse(Optional.empty());
		});

		// The fallback runs only when no target was found, and it needs the primary artifact
		// because the partition may have to be resolved from it.
		if (!routeTarget.isPresent() && primaryArtifact.isPresent()
				&& isInContainerIntegrationScenarioWithParentContainerIntegration(integration)) {
			routeTarget = retrieveRouteFromContainerIntegrationInScenario(integration, artifactEvent,
					primaryArtifact.get(),
					matchingRoute);
		}
		return routeTarget;
	}

	/**
	 * Lists every target the event might reach. Zero or several matching pairs give an empty list
	 * rather than an exception, and an event without a partition id gives no routes. Each route
	 * contributes all its eligible targets, or its default target when it has none, and no filter
	 * is tested against an artifact.
	 */
	@Override
	public List<RouteTarget> getPotentialRouteTargets(ArtifactEvent artifactEvent, Integration integration) {
		checkNotNull(integration, "Must provide integration");
		checkNotNull(artifactEvent, "Must provide artifactEvent");
		List<CollectionPair> matchingCollectionPairs = getCollectionPairs(integration, artifactEvent.getCollectionId());
		if (matchingCollectionPairs.size() != 1) {
			// either no collection pairs that match this artifact, or more than one. Either way we give up routing is
			// ambiguous.
			return ImmutableList.<RouteTarget> of();
		}
		final CollectionPair matchingCollectionPair = Iterables.getOnlyElement(matchingCollectionPairs);
		List<Route> matchingRoutes = getEnabledRouting(matchingCollectionPair)
				.flatMap(
						routing -> artifactEvent.getCollectionPartitionId().map(
								id -> routeMatcher.getPotentialMatchingRoutes(routing, id))).orElse(
						ImmutableList.<Route> of());

		return matchingRoutes.stream() // Stream<Route>
				.flatMap(route -> routeTargetsOfRoute(route)) // map to routeTarget stream
				.collect(Collectors.toList()); // collapse into List<RouteTarget>
	}

	/**
	 * Retrieve the default route target of the enclosing container integration.
	 */
	private Optional<RouteTarget> retrieveRouteFromContainerIntegrationInScenario(Integration containerIntegration,
			ArtifactEvent artifactEvent,
			Artifact primaryArtifact, Optional<Route> matchingRoute) {
		// The partition id comes from the event, or is resolved from the primary artifact's
		// repository collection. If it cannot be resolved, the result is empty and the container
		// service is not called.
		try {
			Optional<String> maybePartitionId = resolvePartitionId(artifactEvent, primaryArtifact);
			return maybePartitionId
					.flatMap(partitionId -> integrationRouteTargetService.getEnclosingContainerIntegrationDefaultRouteTarget(containerIntegration,
							partitionId, primaryArtifact));
		} catch (NoImplicitPartitionException | NoAssociatedHandleException e) {
			// The two exceptions are swallowed only when the matched route has a no-match strategy
			// that does not error. With no matching route, or a route without a strategy, the
			// exception is rethrown.
			if (matchingRoute
					.flatMap(Route::getNoMatchStrategy)
					.map(NoMatchConditionalRouteStrategy::shouldError)
					.orElse(true)) {
				throw e;
			}
			return Optional.empty();
		}
	}

	/**
	 * Variant for callers that hold an artifact instead of an event. The pair's source collection
	 * must be a repository collection, or an IllegalArgumentException is thrown. The artifact's
	 * partition is resolved in that collection, and the matched route is reduced to one target by
	 * routeTargetOfRoute, which can throw when the no-match strategy errors.
	 */
	@Override
	public Optional<RouteTarget> getRouteTarget(CollectionPair collectionPair, final Artifact artifact,
			Integration integration, final LogicalArtifact logicalArtifact) {

		checkNotNull(collectionPair, "Must provide a collectionPair");
		checkNotNull(artifact, "Must provide an artifact");
		checkNotNull(logicalArtifact, "Must provide a logicalArtifact");

		Collection collection = collectionService.retrieve(collectionPair.getSourceCollectionId());
		checkArgument(collection instanceof RepositoryCollection,
				"Collection pair must reference a repository collection");

		RepositoryCollection repositoryCollection = (RepositoryCollection) collection;
		CollectionPartition partition = repositoryCollectionArtifactService.resolvePartition(repositoryCollection,
				artifact);

		Optional<Route> matchingRoute = getEnabledRouting(collectionPair).flatMap(
				routing -> {
					return routeMatcher.getMatchingRoute(routing, partition, artifact, Optional.of(logicalArtifact));
				});
		if (!matchingRoute.isPresent()) {
			return Optional.empty();
		}

		return routeTargetOfRoute(integration, collectionPair, matchingRoute.get(), logicalArtifact);
	}

	/**
	 * Reduces a matched route to one target; a route with missing configuration yields empty
	 * before any filter is tested. Eligible targets are tested in list order, and the first whose
	 * filter accepts the logical artifact wins. Example: with targets A (filter rejects), B
	 * (filter accepts) and C (no filter), the route is conditional, so C is ineligible and B is
	 * returned. A lone unfiltered target is returned as is.
	 */
	@Override
	public Optional<RouteTarget> routeTargetOfRoute(Integration integration, @NonNull CollectionPair collectionPair,
			@NonNull Route matchingRoute, @NonNull LogicalArtifact logicalArtifact) {
		if (routingService.hasMissingConfiguration(matchingRoute)) {
			// bad routing.
			return Optional.empty();
		}
		Optional<RouteTarget> returnObject = routeToTargets().apply(matchingRoute) // first route target that matches
				// filter, if any.
				// Stream<RouteTarget>
				.filter(matchingFilterCondition(logicalArtifact)) // Stream<RouteTarget>
				.findFirst(); // Optional<RouteTarget>

		if (returnObject.isPresent()) {
			return returnObject;
		}

		// okay if there was no match, we have a chance to save it with default route options. These may bail us out
		// with a default target that is present, or else we may fail saving the item with an exception.
		return getDefaultRouteTarget(collectionPair, matchingRoute, logicalArtifact);
	}

	/**
	 * Routing that exists but is not flowing is treated as absent, so every lookup built on it
	 * finds no route.
	 */
	private Optional<Routing> getEnabledRouting(CollectionPair collectionPair) {
		return collectionPair.getRouting().filter(Routing::areArtifactsFlowing);
	}

	/**
	 * Event-free counterpart of routeTargetOfRoute: it keeps every eligible target instead of the
	 * first filter match, and falls back through the default-target overload that never throws.
	 */
	private Stream<RouteTarget> routeTargetsOfRoute(Route matchingRoute) {
		if (routingService.hasMissingConfiguration(matchingRoute)) {
			// bad routing.
			return Stream.empty();
		}

		List<RouteTarget> returnObject = routeToTargets().apply(matchingRoute) // Stream<RouteTarget>
				.collect(Collectors.toList()); // List<RouteTarget>

		if (!returnObject.isEmpty()) {
			// do not bother looking for default case if we have at least one target.
			return returnObject.stream();
		}

		return getDefaultRouteTarget(matchingRoute) // Optional<RouteTarget>
				.map(Stream::of) // Optional<Stream<RouteTarget>>
				.orElse(Stream.<RouteTarget> empty()); // Stream<RouteTarget>
	}

	/**
	 * Get the route target from the no-match strategy, if any, of the route. If the strategy is configured to error,
	 * an exception is thrown instead.
	 */
	private Optional<RouteTarget> getDefaultRouteTarget(CollectionPair pair, Route route,
			LogicalArtifact logicalArtifact) {
		if (!route.getNoMatchStrategy().isPresent()) {
			return Optional.empty();
		}
		NoMatchConditionalRouteStrategy strategy = route.getNoMatchStrategy().get();
		if (strategy.shouldError()) {
			// The exception carries a context built from the pair's source and target collections,
			// so both collections are retrieved only on this error path.
			Collection collection1 = collectionService.retrieve(pair.getSourceCollectionId());
			Collection collection2 = collectionService.retrieve(pair.getTargetCollectionId());
			HubContext context = contextService.create(collection1, collection2);
			throw new NoMatchingConditionalRouteException(route, context, logicalArtifact);
		}
		return strategy.getDefaultTarget();
	}

	/**
	 * Returns the strategy's default target even when the strategy is set to error; only the
	 * pair-aware overload throws.
	 */
	private Optional<RouteTarget> getDefaultRouteTarget(Route route) {
		return route
				.getNoMatchStrategy()
				.flatMap(
						s -> s
								.getDefaultTarget());
	}

	/**
	 * A target without a filter predicate accepts any logical artifact.
	 */
	private Predicate<RouteTarget> matchingFilterCondition(final LogicalArtifact logicalArtifact) {
		return routeTarget -> {
			Optional<ArtifactFilterPredicate> predicate = routeTarget
					.getArtifactFilterPredicate();

			if (predicate.isPresent()) {
				return predicate.get().test(logicalArtifact);
			} else {
				return true;
			}
		};
	}

	/**
	 * Throws IllegalStateException when two or more pairs share the source collection, whereas
	 * getPotentialRouteTargets returns an empty list in that case.
	 */
	private Optional<CollectionPair> getCollectionPair(Integration integration, String sourceCollectionId) {
		List<CollectionPair> collectionPairs = getCollectionPairs(integration, sourceCollectionId);
		checkState(collectionPairs.size() < 2, "Expected no more than one matching collection pair.");
		return collectionPairs.stream().findFirst();
	}

	/**
	 * Pairs are matched on source collection id alone; the target collection plays no part.
	 */
	private List<CollectionPair> getCollectionPairs(Integration integration, String sourceCollectionId) {
		return integration
				.getCollectionPairs()
				.stream()
				.filter(pair -> pair.getSourceCollectionId().equals(sourceCollectionId))
				.collect(Collectors.toList());
	}

	/**
	 * Return a function that computes all matching route targets for a given route
	 */
	private Function<Route, Stream<RouteTarget>> routeToTargets() {
		return (route) -> {
			// A route with more than one target counts as conditional, and only its filtered
			// targets are eligible. A route with zero or one target keeps them all, so a single
			// unfiltered target still matches.
			if (isConditionalRoute(route)) {
				// for conditional routes, we exclude route targets without a specified filter
				return route
						.getRouteTargets()
						.stream()
						.filter(routeTarget -> !!routeTarget.getArtifactFilterPredicate().isPresent());
			}
			return route.getRouteTargets().stream();
		};
	}

	private boolean isConditionalRoute(Route route) {
		return route.getRouteTargets().size() > 1;
	}

	/**
	 * True when the integration service finds at least one parent container integration in this
	 * integration's enclosing scenario.
	 */
	private boolean isInContainerIntegrationScenarioWithParentContainerIntegration(Integration integration) {
		return !integrationService.findParentContainerIntegrationsInEnclosingScenario(integration).isEmpty();
	}

	/**
	 * Prefers the partition id carried on the event; otherwise the repository collection resolves
	 * the artifact's partition. A collection that is not a repository collection, or a
	 * NoMatchingPartitionException, yields empty instead of an error.
	 */
	private Optional<String> resolvePartitionId(ArtifactEvent artifactEvent, Artifact artifact) {

		if (artifactEvent.getCollectionPartitionId().isPresent()) {
			return artifactEvent.getCollectionPartitionId();
		}
		Collection collection = collectionService.retrieve(artifactEvent.getCollectionId());
		if (collection instanceof RepositoryCollection) {
			try {
				return Optional.of(repositoryCollectionArtifactService.resolvePartition(
						(RepositoryCollection) collection, artifact).getId());
			} catch (NoMatchingPartitionException e) {
				// We can't resolve the partition, gracefully fail to resolve.
				return Optional.empty();
			}
		}
		return Optional.empty();
	}
}
