package com.selvovo.hub.collection.artifacts;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EquivalentCollectionPartitionFinder {
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService partitionService;

	@Inject
	EquivalentCollectionPartitionFinder(RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService partitionService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.partitionService = partitionService;
	}

	/**
	 * Attempts to find a collection partition in a container that is "equivalent" to a child partition.
	 * 
	 * For a definition of <code>equivalent</code>, see documentation on
	 * {@link EquivalentCollectionPartitionFinder#findEquivalentPartitionInCollection}
	 * 
	 * @param integration
	 *            the integration from the perspective of the child
	 * @param partition
	 *            the partition to find an equivalent partition for
	 * @param containerIntegration
	 *            the container integration. The container must be one of the main actors in the integration.
	 * @return an equivalent Partition, if found
	 */
	public Optional<CollectionPartition> findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(
			Integration integration, CollectionPartition partition, Integration containerIntegration) {
		return getContainerCollectionFromAssociatedContainerIntegration(integration, partition, containerIntegration)
				.flatMap(collection -> findEquivalentPartitionInCollection(partition, collection));
	}

	/**
	 * Finds a partition that is equivalent to the provided partition.
	 * For a partition to be considered equivalent, all fields, excluding the type field as well as any field that has it as a
	 * dependency
	 * must match.
	 */
	public Optional<CollectionPartition> findEquivalentPartitionInCollection(CollectionPartition partition,
			RepositoryCollection collectionToFindPartitionIn) {
		// Partitions of another repository never match, so their fields are not compared.
		if (!collectionToFindPartitionIn.getRepositoryHandle().equals(partition.getRepositoryHandle())) {
			return Optional.empty();
		}

		// Type and fields depending on it are left out, so partitions differing only in artifact
		// type still match.
		List<Field<?>> nonTypeAndTypeDependentFields = partition.getSchema().getFields().stream()
				.filter(FieldPredicates.standardField(StandardFields.TYPE).negate()).filter(Predicates.not(this::dependsOnTypeField))
				.collect(Collectors.toList());

		// The first match in the service's order wins when several partitions qualify.
		return partitionService.findCollectionPartitions(collectionToFindPartitionIn).stream()
				.filter(candidatePartition -> partitionFieldsMatch(candidatePartition, partition, nonTypeAndTypeDependentFields))
				.findFirst();
	}

	private Optional<RepositoryCollection> getContainerCollectionFromAssociatedContainerIntegration(
			Integration integration, CollectionPartition partition, Integration containerIntegration) {
		return repositoryCollectionService.findEnclosingCollection(partition.getId())
				.flatMap(repositoryCollection -> getCollection(
						containerIntegration,
						getCollectionIdGetter(integration, repositoryCollection)));
	}

	private boolean partitionFieldsMatch(CollectionPartition containerPartition, CollectionPartition partition,
			List<Field<?>> nonTypeAndTypeDependentFieldson) {
		// An empty field list matches every candidate, so the first partition is returned.
		return nonTypeAndTypeDependentFieldson.stream().allMatch(
				field -> Objects.equals(partition.getAttribute(field), containerPartition.getAttribute(field)));
	}

	private boolean dependsOnTypeField(Field<?> field) {
		return field.dependencies().stream().anyMatch(FieldPredicates.standardField(StandardFields.TYPE));
	}

	private Function<Integration, List<String>> getCollectionIdGetter(Integration integration,
			RepositoryCollection repositoryCollection) {
		// Picks the same side as the child's collection; anything not on the left is treated as
		// the right side.
		if (integration.getLeftCollectionIds().contains(repositoryCollection.getId())) {
			return Integration::getLeftCollectionIds;
		} else {
			return Integration::getRightCollectionIds;
		}
	}

	private Optional<RepositoryCollection> getCollection(Integration containerIntegration,
			Function<Integration, List<String>> collectionIdGetter) {
		// findAny takes an arbitrary collection id when the side lists several.
		return collectionIdGetter.apply(containerIntegration).stream()
				.findAny().map(repositoryCollectionService::retrieve);
	}
}
