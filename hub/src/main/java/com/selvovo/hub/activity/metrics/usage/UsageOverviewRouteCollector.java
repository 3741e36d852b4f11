/*
 * Builds the usage overview's route view for one integration. collectRoutes loads the
 * integration's route activity once, then walks each collection pair that has routing. Every route
 * in a pair becomes a UsageOverviewIntegrationRoute carrying the source and target collection
 * names, whether artifacts are flowing, one endpoint per route source and target, and an optional
 * no-match strategy. Endpoints get a partition label from the label provider, container link
 * summaries and a last processed time from the shared route activity. Only target endpoints also
 * get equality predicates drawn from an Or filter.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.route.RouteActivity;
import com.selvovo.hub.route.RouteActivityCollector;
import com.selvovo.hub.route.RouteActivityService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * A helper component for collecting route information for integrations.
 */
@Component
class UsageOverviewRouteCollector {

	private final CollectionService collectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final UsageOverviewPartitionLabelProvider partitionLabelProvider;
	private final RouteActivityCollector routeActivityCollector;
	private final RouteActivityService routeActivityService;

	@Inject
	UsageOverviewRouteCollector(CollectionService collectionService,
			CollectionPartitionService collectionPartitionService,
			UsageOverviewPartitionLabelProvider partitionLabelProvider,
			RouteActivityCollector routeActivityCollector, RouteActivityService routeActivityService) {
		this.collectionService = collectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.partitionLabelProvider = partitionLabelProvider;
		this.routeActivityCollector = routeActivityCollector;
		this.routeActivityService = routeActivityService;
	}

	/**
	 * Collect the routes associated with the specified integration.
	 * 
	 * @param integration integration
	 * 
	 * @return the routes associated with the integration
	 */
	UsageOverviewIntegrationRoutes collectRoutes(Integration integration) {
		// Fetched once and reused for every endpoint's last processed time instead of querying per
		// endpoint.
		RouteActivity routeActivity = routeActivityService
				.getRouteActivitiesByIntegration(integration.getId());
		List<UsageOverviewIntegrationRoute> routes = new ArrayList<UsageOverviewIntegrationRoute>();

		integration.getCollectionPairs().forEach(collectionPair -> {
			String sourceCollectionId = collectionPair.getSourceCollectionId();
			// Collection names are looked up for every pair, even when the pair has no routing and
			// produces no routes.
			String sourceCollectionName = collectionService.retrieve(sourceCollectionId).getName();
			String targetCollectionId = collectionPair.getTargetCollectionId();
			String targetCollectionName = collectionService.retrieve(targetCollectionId).getName();
			// Pairs without routing contribute nothing; a pair yields one entry per route, all
			// sharing the pair's collection names and flowing flag.
			collectionPair.getRouting().ifPresent(routing -> {
				boolean artifactsFlowing = routing.areArtifactsFlowing();
				routing.getRoutes().forEach(route -> {
					List<UsageOverviewIntegrationRouteEndpoint> sourceCollectionPartitions = computeSourceCollectionPartitions(
							route, integration.getId(), routeActivity);
					List<UsageOverviewIntegrationRouteEndpoint> targetCollectionPartitions = computeTargetCollectionPartitions(
							route, integration.getId(), routeActivity);
					UsageOverviewIntegrationRouteNoMatchStrategy noMatchStrategy = computeNoMatchStrategy(route);
					// Each name and id pair is built as (name, id), the same order
					// createUsageOverviewNameIdPair uses.
					routes.add(new UsageOverviewIntegrationRoute(
							new UsageOverviewNameIdPair(sourceCollectionName, sourceCollectionId),
							new UsageOverviewNameIdPair(targetCollectionName, targetCollectionId),
							artifactsFlowing, sourceCollectionPartitions, targetCollectionPartitions,
							noMatchStrategy));
				});
			});
		});

		// The count is the list size at this point, so it always matches the number of routes
		// returned.
		return new UsageOverviewIntegrationRoutes(routes.size(), routes);
	}

	private List<UsageOverviewIntegrationRouteEndpoint> computeSourceCollectionPartitions(Route route,
			String integrationId, RouteActivity routeActivity) {
		// Each source endpoint is paired with all of the route's targets when looking up its last
		// processed time.
		return route.getRouteSources().stream().map(source -> createUsageOverviewIntegrationRouteEndpoint(source,
				route.getRouteTargets(), integrationId, routeActivity)).collect(Collectors.toList());
	}

	private UsageOverviewIntegrationRouteEndpoint createUsageOverviewIntegrationRouteEndpoint(RouteSource source,
			List<RouteTarget> targets, String integrationId, RouteActivity routeActivity) {
		UsageOverviewNameIdPair usageOverviewNameIdPair = createUsageOverviewNameIdPair(source);
		List<String> containerLinkSummaries = getContainerLinkSummaries(source);
		Date lastProcessedTime = routeActivityCollector
				.getLastProcessedTime(routeActivity, integrationId, source, targets).orElse(null);
		// Source endpoints carry null predicates, unlike targets, which always get a list that may
		// be empty.
		return new UsageOverviewIntegrationRouteEndpoint(usageOverviewNameIdPair, containerLinkSummaries,
				lastProcessedTime, null);
	}

	private List<UsageOverviewIntegrationRouteEndpoint> computeTargetCollectionPartitions(Route route,
			String integrationId, RouteActivity routeActivity) {
		// This mirrors the source case: each target is paired with all of the route's sources for
		// its activity lookup.
		return route.getRouteTargets().stream().map(target -> createUsageOverviewIntegrationRouteEndpoint(target,
				route.getRouteSources(), integrationId, routeActivity)).collect(Collectors.toList());
	}

	private UsageOverviewIntegrationRouteEndpoint createUsageOverviewIntegrationRouteEndpoint(RouteTarget target,
			List<RouteSource> sources, String integrationId, RouteActivity routeActivity) {
		UsageOverviewNameIdPair usageOverviewNameIdPair = createUsageOverviewNameIdPair(target);
		List<String> containerLinkSummaries = getContainerLinkSummaries(target);
		Date lastProcessedTime = routeActivityCollector
				.getLastProcessedTime(routeActivity, integrationId, target, sources).orElse(null);
		List<UsageOverviewIntegrationRoutePredicate> predicates = computePredicates(target);
		return new UsageOverviewIntegrationRouteEndpoint(usageOverviewNameIdPair, containerLinkSummaries,
				lastProcessedTime, predicates);
	}

	/**
	 * The label may be null when the partition is not found or yields no label; the partition id
	 * is always kept.
	 */
	private UsageOverviewNameIdPair createUsageOverviewNameIdPair(RouteEndpoint routeEndpoint) {
		return new UsageOverviewNameIdPair(
				toLabel(routeEndpoint.getCollectionPartitionId()),
				routeEndpoint.getCollectionPartitionId());
	}

	private List<String> getContainerLinkSummaries(RouteEndpoint routeEndpoint) {
		return routeEndpoint.getContainerAttributes().stream()
				.map(attribute -> attribute.getContainerLink().getSummary())
				.collect(Collectors.toList());
	}

	private List<UsageOverviewIntegrationRoutePredicate> computePredicates(RouteTarget routeTarget) {
		List<UsageOverviewIntegrationRoutePredicate> predicates = new ArrayList<UsageOverviewIntegrationRoutePredicate>();
		// Only a top-level Or filter is read; a lone equals predicate or any other filter shape
		// yields no predicates. E.g. Or(Priority equals High, some other predicate) yields one
		// predicate (Priority, High).
		routeTarget.getArtifactFilterPredicate().ifPresent(predicate -> {

			if (!(predicate instanceof OrArtifactFilterPredicate)) {
				return; // skip any filters other than Or
			}

			OrArtifactFilterPredicate orPredicates = (OrArtifactFilterPredicate)predicate;
			orPredicates.getPredicates().forEach(orPredicate -> {

				if (!(orPredicate instanceof ValueWithLabelFilterPredicate)) {
					return; // skip any predicates other than equals
				}

				ValueWithLabelFilterPredicate vwlPredicate = (ValueWithLabelFilterPredicate)orPredicate;
				// Field and value are stored by their labels, not ids; get() throws
				// NoSuchElementException if the predicate holds no value.
				predicates.add(new UsageOverviewIntegrationRoutePredicate(
						vwlPredicate.getFieldDescriptor().getLabel(),
						vwlPredicate.getValue().get().getLabel()));
	});
		});

		return predicates;
	}

	@Nullable
	private UsageOverviewIntegrationRouteNoMatchStrategy computeNoMatchStrategy(Route route) {
		// A route without a no-match strategy reports null rather than a default object.
		if (!route.getNoMatchStrategy().isPresent()) {
			return null;
		}

		NoMatchConditionalRouteStrategy strategy = route.getNoMatchStrategy()
				.get();
		UsageOverviewNameIdPair defaultProject = null;
		// The default target becomes the default project through the same partition label lookup
		// as endpoints; without a default target it stays null, while shouldError is still
		// reported.
		if (strategy.getDefaultTarget().isPresent()) {
			RouteTarget target = strategy.getDefaultTarget().get();
			defaultProject = createUsageOverviewNameIdPair(target);
		}

		return new UsageOverviewIntegrationRouteNoMatchStrategy(
				strategy.shouldError(), defaultProject);
	}

	@Nullable
	private String toLabel(String partitionId) {
		String label = null;
		// A partition that no longer exists yields a null label instead of failing the whole
		// overview; other exceptions still propagate.
		try {
			CollectionPartition partition = collectionPartitionService.retrieve(partitionId);
			label = partitionLabelProvider.toLabel(partition);
		} catch (NotFoundException e) {
			// Return the null value
		}
		return label;
	}
}
