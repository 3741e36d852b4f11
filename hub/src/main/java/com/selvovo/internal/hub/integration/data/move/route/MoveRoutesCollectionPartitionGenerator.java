/*
 * Ensures that each collection partition referenced by the routes being moved has an equivalent
 * partition in the target integration's collections, creating any that are missing. Endpoints are
 * grouped by side. Sources of left-to-right routes and targets of right-to-left routes belong to
 * the left collection; the reverse pairs belong to the right collection. The target integration
 * must have exactly one collection on each side. Each missing equivalent is built from the
 * original partition's attributes for the collection's repository, validated, and created. Its id
 * is then added to a copy of the collection, which is saved with an update.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.Streams;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MoveRoutesCollectionPartitionGenerator {
	private final IntegrationService integrationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final LabelProvider labelProvider;

	@Inject
	MoveRoutesCollectionPartitionGenerator(
			IntegrationService integrationService,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			LabelProvider labelProvider) {
		this.integrationService = integrationService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.labelProvider = labelProvider;
	}

	/**
	 * Ensures that all collection partitions required to have equivalent collection partition on the target integration
	 * have them created. If no equivalent partition exists in a repository collection, attempt to create one. If this
	 * fails throw an exception.
	 */
	public void ensureEquivalentPartitionsExistInTargetCollections(MoveRoutesRequest request) {
		// Example: a left-to-right route from partition P to partition Q puts P on the left side
		// and Q on the right side.
		final List<RouteEndpoint> leftCollectionEndpoints = concat(
				getRouteSources(request.getLeftToRightRoutes()), getRouteTargets(request.getRightToLeftRoutes()));
		final List<RouteEndpoint> rightCollectionEndpoints = concat(
				getRouteSources(request.getRightToLeftRoutes()), getRouteTargets(request.getLeftToRightRoutes()));
		final Integration integration = integrationService.retrieve(request.getTargetIntegrationId());
		// A left collection count of zero or more than one throws a validation exception, which
		// also makes the get(0) below safe.
		validateListHasSingleElement(integration.getLeftCollectionIds(),
				"Integration \"{0}\" must have one left collection.", labelProvider.getLabel(integration));
		validateListHasSingleElement(integration.getRightCollectionIds(),
				"Integration \"{0}\" must have one right collection.", labelProvider.getLabel(integration));
		ensureEquivalentPartitionsExistInCollection(getUniquePartitions(leftCollectionEndpoints),
				repositoryCollectionService.retrieve(integration.getLeftCollectionIds().get(0)));
		ensureEquivalentPartitionsExistInCollection(getUniquePartitions(rightCollectionEndpoints),
				repositoryCollectionService.retrieve(integration.getRightCollectionIds().get(0)));
	}

	private void ensureEquivalentPartitionsExistInCollection(
			List<CollectionPartition> partitions, RepositoryCollection collection) {
		// Generated ids are collected so that the collection is updated once, after all missing
		// partitions exist.
		final List<String> generatedPartitionIds = new ArrayList<>();
		for (CollectionPartition partition : partitions) {
			if (!equivalentPartitionExists(partition, collection)) {
				final CollectionPartition equivalentPartition
						= generateEquivalentPartition(partition, collection);
				// Each partition is created right away, so if a later partition in the loop fails
				// validation, the earlier ones already exist while the collection update is
				// skipped.
				collectionPartitionService.create(equivalentPartition);
				generatedPartitionIds.add(equivalentPartition.getId());
			}
		}
		// When every partition already has an equivalent, the collection is not updated at all.
		if (!generatedPartitionIds.isEmpty()) {
			final RepositoryCollectionBuilder updatedCollection = collection.copy();
			generatedPartitionIds.forEach(updatedCollection::collectionPartitionId);
			repositoryCollectionService.update(updatedCollection.create());
		}
	}

	private CollectionPartition generateEquivalentPartition(
			CollectionPartition partitionToGenerateEquivalentOf,
			RepositoryCollection collectionToGenerateEquivalentPartitionIn) {
		final CollectionPartition partition = createEquivalentPartitionForCollection(
				partitionToGenerateEquivalentOf, collectionToGenerateEquivalentPartitionIn);
		// Only an error status aborts; the exception names the original partition and the
		// collection by their labels.
		final ValidationStatus status = partition.validateOptions(collectionPartitionService);
		if (status.isError()) {
			throw ValidationStatus.builder().add(
					"Cannot move routes. No project equivalent to \"{0}\" could be created in collection \"{1}\".",
					labelProvider.getLabel(partitionToGenerateEquivalentOf),
					labelProvider.getLabel(collectionToGenerateEquivalentPartitionIn)).toException();
		}
		return partition;
	}

	private CollectionPartition createEquivalentPartitionForCollection(
			CollectionPartition partitionToGenerateEquivalentOf,
			RepositoryCollection collectionToGenerateEquivalentPartitionIn) {
		// The builder is tied to the collection's repository handle, so the new partition belongs
		// to that repository rather than the original partition's.
		final CollectionPartitionBuilder builder = collectionPartitionService.newCollectionPartitionBuilder(
				collectionToGenerateEquivalentPartitionIn.getRepositoryHandle());
		// Attributes of the original partition are copied onto the builder for all target fields,
		// with the copier set to skip missing target fields.
		EntityAttributeCopier.from(partitionToGenerateEquivalentOf)
				.to(builder)
				.allTargetFields()
				.skipMissingTargetFields()
				.copy();
		return builder.create();
	}

	private boolean equivalentPartitionExists(CollectionPartition partitionToCheck,
											  RepositoryCollection collectionToFindEquivalentIn) {
		return collectionPartitionService.findEquivalentPartitionInCollection(
				collectionToFindEquivalentIn, partitionToCheck) .isPresent();
	}

	private List<RouteSource> getRouteSources(List<Route> routes) {
		return routes.stream()
				.map(Route::getRouteSources)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	private List<RouteTarget> getRouteTargets(List<Route> routes) {
		return routes.stream()
				.map(Route::getRouteTargets)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	private List<RouteEndpoint> concat(List<? extends RouteEndpoint> first, List<? extends RouteEndpoint> second) {
		return Streams.concat(first.stream(), second.stream()).collect(Collectors.toList());
	}

	/**
	 * Ids are deduplicated before retrieval, so a partition used by several endpoints is retrieved
	 * and checked only once.
	 */
	private List<CollectionPartition> getUniquePartitions(List<RouteEndpoint> routeEndpoints) {
		return routeEndpoints.stream()
				.map(RouteEndpoint::getCollectionPartitionId)
				.distinct()
				.map(collectionPartitionService::retrieve)
				.collect(Collectors.toList());
	}

	private void validateListHasSingleElement(List<String> collectionIds, String message, Object... arguments) {
		// Any size other than one, including an empty list, throws with the given message and
		// label arguments.
		if (collectionIds.size() != 1) {
			throw ValidationStatus.builder().add(message, arguments).toException();
		}
	}
}
