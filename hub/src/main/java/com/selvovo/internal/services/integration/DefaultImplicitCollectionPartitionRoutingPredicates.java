/*
 * Decides whether a partition of a sub-integration counts as routed implicitly. It is, when
 * another container integration in the enclosing scenario has an equivalent container partition
 * that appears in that integration's explicit routes. The source variant checks route sources and
 * the target variant checks route targets. Both share partitionImplicitlyRouted and differ only in
 * the routing test they pass in.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.services.integration.ImplicitCollectionPartitionRoutingPredicates;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The container collection partition corresponding to a partition in a sub-integration is "implicitly" routed if the
 * corresponding partition is explicitly routed in its containing integrations.
 */
@Component
public class DefaultImplicitCollectionPartitionRoutingPredicates implements ImplicitCollectionPartitionRoutingPredicates {

	/**
	 * Supplies the container integrations of the enclosing scenario.
	 */
	private final IntegrationService integrationService;
	/**
	 * Maps a partition of the sub-integration to its equivalent partition in a container
	 * integration.
	 */
	private final EquivalentCollectionPartitionFinder equivalentPartitionFinder;

	@Inject
	public DefaultImplicitCollectionPartitionRoutingPredicates(IntegrationService integrationService,
			EquivalentCollectionPartitionFinder equivalentPartitionFinder) {
		// Null dependencies fail at construction rather than on first use.
		this.integrationService = Preconditions.checkNotNull(integrationService);
		this.equivalentPartitionFinder = Preconditions.checkNotNull(equivalentPartitionFinder);
	}

	/**
	 * @see com.selvovo.services.integration.ImplicitCollectionPartitionRoutingPredicates#partitionImplicitlyRoutedInSource(com.selvovo.hub.integration.Integration,
	 *      com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public boolean partitionImplicitlyRoutedInSource(Integration integration, CollectionPartition partition) {
		// Implicit routing as a source: the equivalent container partition must appear among some
		// container integration's route sources.
		return partitionImplicitlyRouted(integration, partition, this::partitionRoutedInSource);
	}

	/**
	 * @see com.selvovo.services.integration.ImplicitCollectionPartitionRoutingPredicates#partitionImplicitlyRoutedInTarget(com.selvovo.hub.integration.Integration,
	 *      com.selvovo.hub.collection.CollectionPartition)
	 */
	@Override
	public boolean partitionImplicitlyRoutedInTarget(Integration integration, CollectionPartition partition) {
		// Implicit routing as a target: the equivalent container partition must appear among some
		// container integration's route targets.
		return partitionImplicitlyRouted(integration, partition, this::partitionRoutedInTarget);
	}

	private boolean partitionImplicitlyRouted(Integration integration, CollectionPartition partition,
			BiFunction<Integration, CollectionPartition, Boolean> isRouted) {
		List<Integration> containerIntegrations = integrationService
				.findContainerIntegrationsInEnclosingScenario(integration);
		// With no container integrations nothing can route the partition implicitly.
		if (containerIntegrations.isEmpty()) {
			return false;
		}

		// The integration itself is skipped if it is listed among its own containers. A container
		// with no equivalent partition counts as not routing, and the search stops at the first
		// container that routes.
		return containerIntegrations.stream()
				.filter(i -> !i.getId().equals(integration.getId()))
				.anyMatch(
						containerIntegration -> equivalentPartitionFinder
								.findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(
										integration, partition,
										containerIntegration)
								.map(
										containerPartition -> isRouted.apply(containerIntegration,
												containerPartition))
								.orElse(false));
	}

	private boolean partitionRoutedInSource(Integration integration, CollectionPartition partition) {
		// True if any source of any route carries the partition's id; a partition routed only as a
		// target does not count here.
		return integration.getRoutes()
				.stream()
				.map(Route::getRouteSources)
				.flatMap(Collection::stream)
				.map(RouteSource::getCollectionPartitionId)
				.anyMatch(partition.getId()::equals);
	}

	private boolean partitionRoutedInTarget(Integration integration, CollectionPartition partition) {
		// Mirror of the source check on route targets; a partition routed only as a source does
		// not count here.
		return integration.getRoutes()
				.stream()
				.map(Route::getRouteTargets)
				.flatMap(Collection::stream)
				.map(RouteTarget::getCollectionPartitionId)
				.anyMatch(partition.getId()::equals);
	}

}
