/*
 * For container integrations, finds the handle or partition on the other side of a routing link
 * from a given handle or partition. Each lookup searches two directions. Forward, it takes the
 * targets of routes in the given pair whose sources match. In reverse, it takes the sources of
 * routes in the reverse pair (target collection to source collection) whose targets match. A
 * direction counts only when it yields exactly one candidate, and the forward target is preferred
 * over the reverse source.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.integration.RoutedArtifactHandleAssociationService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultRoutedArtifactHandleAssociationService implements RoutedArtifactHandleAssociationService {

	private final IntegrationService integrationService;

	@Inject
	DefaultRoutedArtifactHandleAssociationService(IntegrationService integrationService) {
		this.integrationService = checkNotNull(integrationService);
	}

	/**
	 * Returns empty for integrations that are not container integrations, before any routing is
	 * read. Both directions are looked up every time, but the reverse result is used only when the
	 * forward one is absent.
	 */
	@Override
	public Optional<ArtifactHandle> findHandleAssociatedWithHandleViaRouting(Integration integration,
			CollectionPair collectionPair, ArtifactHandle handle) {

		if (!integrationService.isContainerIntegration(integration)) {
			return Optional.empty();
		}

		Optional<RouteTarget> routeTarget = getRouteTargetWithHandleAsSource(collectionPair, handle);

		Optional<RouteSource> routeSource = getRouteSourceWithHandleAsTarget(getReversePair(integration, collectionPair),
				handle);

		return resolveHandleFromRouteSourceAndTarget(routeTarget, routeSource);
	}

	/**
	 * Same two-way search as the handle lookup, but the answer is the partition id of a matched
	 * entry that has no container attributes.
	 */
	@Override
	public Optional<String> findPartitionAssociatedWithHandleViaRouting(Integration integration,
			CollectionPair collectionPair, ArtifactHandle handle) {

		if (!integrationService.isContainerIntegration(integration)) {
			return Optional.empty();
		}

		Optional<RouteTarget> routeTarget = getRouteTargetWithHandleAsSource(collectionPair, handle);

		Optional<RouteSource> routeSource = getRouteSourceWithHandleAsTarget(getReversePair(integration, collectionPair),
				handle);

		return resolvePartitionIdFromRouteSourceAndTarget(routeTarget, routeSource);
	}

	/**
	 * Starts from a partition instead of a handle. Matching entries are those with no container
	 * attributes and this partition id, and the answer is the handle on the single counterpart
	 * found.
	 */
	@Override
	public Optional<ArtifactHandle> findHandleAssociatedWithPartitionViaRouting(Integration integration,
			CollectionPair collectionPair, CollectionPartition sourcePartition) {

		if (!integrationService.isContainerIntegration(integration)) {
			return Optional.empty();
		}

		Optional<RouteTarget> routeTargetFromPartition = getRouteTargetWithCollectionPartitionAsSource(collectionPair,
				sourcePartition);

		Optional<RouteSource> routeSourceFromPartition = getRouteSourceWithCollectionPartitionAsTarget(
				getReversePair(integration, collectionPair),
				sourcePartition);

		return resolveHandleFromRouteSourceAndTarget(routeTargetFromPartition, routeSourceFromPartition);
	}

	private Optional<ArtifactHandle> resolveHandleFromRouteSourceAndTarget(Optional<RouteTarget> routeTarget,
			Optional<RouteSource> routeSource) {
		// Once a forward target exists, the reverse source is not consulted, even if that target
		// has no container attributes and so yields no handle.
		if (routeTarget.isPresent()) {
			return routeTarget.map(RouteTarget::getContainerAttributes).flatMap(this::getLastContainerAttributeHandle);
		} else {
			return routeSource.map(RouteSource::getContainerAttributes).flatMap(this::getLastContainerAttributeHandle);
		}
	}

	private Optional<String> resolvePartitionIdFromRouteSourceAndTarget(Optional<RouteTarget> routeTarget,
			Optional<RouteSource> routeSource) {
		// A forward target with container attributes is not used for a partition, so the reverse
		// source is tried instead, and that source must also have no container attributes.
		if (routeTarget.isPresent() && routeTarget.get().getContainerAttributes().isEmpty()) {
			return routeTarget.map(RouteTarget::getCollectionPartitionId);
		} else {
			return routeSource
					.filter(source -> source.getContainerAttributes().isEmpty())
					.map(RouteSource::getCollectionPartitionId);
		}
	}

	/**
	 * A route matches when any of its sources is a plain partition entry, with no container
	 * attributes, for the given partition id.
	 */
	private Predicate<Route> routeHasPartitionAsSource(CollectionPartition sourcePartition) {
		return route -> route
				.getRouteSources()
				.stream()
				.anyMatch(
						source -> {
							return source.getContainerAttributes().isEmpty() &&
									source.getCollectionPartitionId().equals(sourcePartition.getId());
						});
	}

	/**
	 * Same test as above, applied to the route's targets.
	 */
	private Predicate<Route> routeHasPartitionAsTarget(CollectionPartition partition) {
		return route -> route
				.getRouteTargets()
				.stream()
				.anyMatch(
						target -> {
							return target.getContainerAttributes().isEmpty() &&
									target.getCollectionPartitionId().equals(partition.getId());
						});
	}

	private Optional<RouteTarget> getRouteTargetWithHandleAsSource(CollectionPair collectionPair,
			ArtifactHandle handle) {
		return getRouteTargetIfRouteHasSingleRouteMatchingFilter(collectionPair, routeHasSource(handle));
	}

	private Optional<RouteSource> getRouteSourceWithHandleAsTarget(CollectionPair containerIntegrationReversePair,
			ArtifactHandle handle) {
		return getRouteSourceIfRouteHasSingleRouteMatchingFilter(containerIntegrationReversePair, routeHasTarget(handle));
	}

	private Optional<RouteTarget> getRouteTargetWithCollectionPartitionAsSource(CollectionPair collectionPair,
			CollectionPartition sourcePartition) {
		return getRouteTargetIfRouteHasSingleRouteMatchingFilter(collectionPair, routeHasPartitionAsSource(sourcePartition));
	}

	private Optional<RouteSource> getRouteSourceWithCollectionPartitionAsTarget(CollectionPair collectionPair,
			CollectionPartition sourcePartition) {
		return getRouteSourceIfRouteHasSingleRouteMatchingFilter(collectionPair, routeHasPartitionAsTarget(sourcePartition));
	}

	/**
	 * Collects every target of every matching route, so ambiguity is judged on targets, not
	 * routes. Example: one matching route with two targets, or two matching routes with one target
	 * each, both give a list of two and therefore empty.
	 */
	private Optional<RouteTarget> getRouteTargetIfRouteHasSingleRouteMatchingFilter(CollectionPair collectionPair,
			Predicate<Route> filter) {
		return getIfOnlyElement(
				getRoutes(collectionPair)
						.stream()
						.filter(filter)
						.map(Route::getRouteTargets)
						.flatMap(Collection::stream)
						.collect(Collectors.toList())
				);
	}

	private Optional<RouteSource> getRouteSourceIfRouteHasSingleRouteMatchingFilter(CollectionPair collectionPair,
			Predicate<Route> filter) {
		return getIfOnlyElement(getRoutes(collectionPair)
				.stream()
				.filter(filter)
				.map(Route::getRouteSources)
				.flatMap(Collection::stream)
				.collect(Collectors.toList()));
	}

	private <T> Optional<T> getIfOnlyElement(List<T> list) {
		if (list.size() != 1) {
			return Optional.empty();
		}
		return Optional.of(Iterables.getOnlyElement(list));
	}

	/**
	 * A pair without routing contributes no routes; routes are read whether or not artifacts are
	 * flowing.
	 */
	private List<Route> getRoutes(CollectionPair collectionPair) {
		return collectionPair
				.getRouting()
				.map(Routing::getRoutes)
				.orElseGet(ImmutableList::of);
	}

	/**
	 * A route matches when any source's last container attribute links to the given handle;
	 * earlier container attributes are ignored.
	 */
	private Predicate<Route> routeHasSource(ArtifactHandle target) {
		return route -> route
				.getRouteSources()
				.stream()
				.anyMatch(
						source -> {
							return lastContainerAttributeHasTargetHandle(
									source
											.getContainerAttributes(),
									target);
						});
	}

	private Predicate<Route> routeHasTarget(ArtifactHandle handle) {
		return route -> {
			return route
					.getRouteTargets()
					.stream()
					.anyMatch(
							target -> {
								return lastContainerAttributeHasTargetHandle(
										target.getContainerAttributes(),
										handle);
							});
		};
	}

	private boolean lastContainerAttributeHasTargetHandle(List<ContainerAttribute> containerAttributes,
			ArtifactHandle targetHandle) {
		return getLastContainerAttributeHandle(containerAttributes)
				.filter(targetHandle::equals)
				.isPresent();
	}

	/**
	 * Only the last container attribute counts, and a null link target is treated as no handle.
	 */
	private Optional<ArtifactHandle> getLastContainerAttributeHandle(List<ContainerAttribute> containerAttributes) {
		if (containerAttributes.isEmpty()) {
			return Optional.empty();
		}
		ContainerAttribute containerAttribute = Iterables.getLast(containerAttributes);
		return Optional.ofNullable(containerAttribute.getContainerLink().getTarget());
	}

	/**
	 * Looks up the pair running the opposite way within the same integration, with the target
	 * collection as source and the source collection as target.
	 */
	private CollectionPair getReversePair(Integration containerIntegration, CollectionPair collectionPair) {
		return containerIntegration.getPair(collectionPair.getTargetCollectionId(), collectionPair.getSourceCollectionId());
	}

}
