package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Finds containing {@link RouteSource}s related to a {@link CollectionPartition} and {@link Integration}.
 * <p>
 * For example, suppose we have an integration <em>i</em> involving {@link CollectionPartition} <em>pa</em> from an
 * artifact collection <em>ca</em>. Suppose <em>ca</em> contains only cases with containment attribute
 * <em>parentCase</em>. I.e. in the metamodel, <em>parentCase</em> is a {@link com.selvovo.artifacts.Containment} that
 * applies to the artifact kind(s) contained in <em>ca</em>
 */
@Component
public class ContainerRoutingService {
	private final EquivalentCollectionPartitionFinder partitionFinder;

	private final IntegrationService integrationService;

	/**
	 * If the integration has its own routes, container sources come from them directly; with no
	 * routes, they are looked up through the container integrations of the enclosing scenario.
	 */
	public List<RouteSource> getContainerRouteSources(Integration integration,
			CollectionPartition collectionPartition) {
		final List<Route> routes = integration.getRoutes();
		List<RouteSource> containerRouteSources = routes.isEmpty()
				? getRouteSourcesFromEnclosingContainerIntegrations(integration, collectionPartition)
				: getContainerRouteSources(routes, collectionPartition.getId());
		return containerRouteSources;
	}

	private List<RouteSource> getRouteSourcesFromEnclosingContainerIntegrations(Integration integration,
			CollectionPartition collectionPartition) {
		return integrationService.findContainerIntegrationsInEnclosingScenario(integration)
				.stream()
				.map(i -> getContainerRouteSources(integration, collectionPartition, i))
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	/**
	 * Maps the partition to its equivalent in the container integration; if there is none, that
	 * container integration contributes no sources.
	 */
	private List<RouteSource> getContainerRouteSources(Integration integration, CollectionPartition collectionPartition,
			Integration containerIntegration) {

		return partitionFinder
				.findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(integration,
						collectionPartition, containerIntegration)
				.map(
						cp -> getContainerRouteSources(containerIntegration.getRoutes(), cp.getId()))
				.orElseGet(ImmutableList::of);
	}

	/**
	 * Keeps only sources that have container attributes and are bound to the given partition id.
	 */
	private List<RouteSource> getContainerRouteSources(List<Route> routes, String collectionPartitionId) {
		return routes.stream()
				.flatMap(route -> route.getRouteSources().stream())
				.filter(source -> !source.getContainerAttributes().isEmpty())
				.filter(source -> source.getCollectionPartitionId().equals(collectionPartitionId))
				.collect(Collectors.toList());
	}

	public ContainerRoutingService(EquivalentCollectionPartitionFinder partitionFinder,
			IntegrationService integrationService) {
		this.partitionFinder = partitionFinder;
		this.integrationService = integrationService;
	}
}
