package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
/**
 * Finds the containment synchronization integrations of the enclosing scenario that share routing with a given
 * integration, based on a single collection with the same repository and type values.
 */
class IntegrationSharedRoutingService {

	private final IntegrationService integrationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;

	IntegrationSharedRoutingService(IntegrationService integrationService,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService) {
		this.integrationService = integrationService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
	}

	/**
	 * Only containment synchronization integrations take part; any other style, on either side of
	 * the comparison, yields an empty list rather than an error.
	 */
	List<Integration> getIntegrationsWithSharedRouting(Integration integration) {
		if (!isContainmentSynchronizationIntegration(integration)) {
			return ImmutableList.of();
		}

		// The integration itself is excluded by id, so an integration never reports itself as
		// sharing routing even though it trivially matches its own collection.
		List<Integration> otherContainerIntegrations = integrationService
				.findContainerIntegrationsInEnclosingScenario(integration).stream()
				.filter(i -> !i.getId().equals(integration.getId()))
				.filter(this::isContainmentSynchronizationIntegration).collect(Collectors.toList());

		// we look for integrations that involve the same collection type

		// look for integrations that reference the same collection types as our left collection.
		// Returns matching sisters if we have exactly one collection in left. If we don't have exactly one, returns the empty list.
		List<Integration> integrationsWithSameCollectionTypeOnLeft = findIntegrationsWithSameCollectionTypes(
				integration, Integration::getLeftCollectionIds, otherContainerIntegrations);
		// Left side wins: right-side matches are consulted only when the left side produced none,
		// so the result never mixes matches found on both sides.
		if (!integrationsWithSameCollectionTypeOnLeft.isEmpty()) {
			return integrationsWithSameCollectionTypeOnLeft;
		}

		// look for integrations that reference the same collection types as our right collection.
		// Returns matching sisters if we have exactly one collection in right. If we don't have exactly one, returns the empty list.
		return findIntegrationsWithSameCollectionTypes(integration, Integration::getRightCollectionIds,
				otherContainerIntegrations);
	}

	private boolean isContainmentSynchronizationIntegration(Integration integration) {
		return SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE
				.equals(integration.getIntegrationStyle());
	}

	/**
	 * If we have a single repository collection on the checked side, returns the integrations whose single collection
	 * on that side has the same repository handle and type values.
	 */
	private List<Integration> findIntegrationsWithSameCollectionTypes(Integration integration,
			Function<Integration, List<String>> collectionIdsToCheckFunction,
			List<Integration> integrationsToComparePartitions) {
		// Zero or several collections on the checked side means no single routing key exists, so
		// nothing is compared.
		Optional<RepositoryCollection> collection = getOnlyCollection(integration, collectionIdsToCheckFunction);
		if (!collection.isPresent()) {
			return ImmutableList.of();
		}
		Map<Field<?>, ?> typeValues = getTypeValues(collection.get());
		// A collection whose schema has no type field gives no type values; matching on an empty
		// map would pair every collection of the same repository, so it is treated as no match.
		if (typeValues.isEmpty()) {
			return ImmutableList.of();
		}
		return integrationsToComparePartitions.stream()
				.filter(i -> integrationCollectionHasRepositoryHandleAndTypeValues(i, collectionIdsToCheckFunction,
						collection.get().getRepositoryHandle(), typeValues))
				.collect(Collectors.toList());
	}

	/**
	 * Return true if this integration has exactly one collection, from the specified set, and it matches the specified repo handle and type values.
	 */
	private boolean integrationCollectionHasRepositoryHandleAndTypeValues(Integration integration,
			Function<Integration, List<String>> collectionIdsToCheckFunction,
			ArtifactRepositoryHandle repositoryHandle, Map<Field<?>, ?> typeValues) {

		Optional<RepositoryCollection> collection = getOnlyCollection(integration, collectionIdsToCheckFunction);

		// Both the repository handle and the whole type-value map must be equal; a candidate with
		// the same type but a different dependent field value does not match.
		return collection.isPresent() && repositoryHandle.equals(collection.get().getRepositoryHandle())
				&& typeValues.equals(getTypeValues(collection.get()));
	}

	/**
	 * Get a map of the type field and the fields depending on it to their values for the specified collection.
	 */
	private Map<Field<?>, ?> getTypeValues(RepositoryCollection collection) {
		// Type values come from the exemplar partition only; other partitions of the collection
		// are not inspected.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		Field<?> typeField = exemplarPartition.getSchema().getField(StandardFields.TYPE);
		if (typeField == null) {
			return ImmutableMap.of();
		}
		Map<Field<?>, Object> typeValues = new HashMap<>();
		// The type field's own value is always included, so the map is non-empty whenever a type
		// field exists.
		typeValues.put(typeField, exemplarPartition.getAttributeChecked(typeField));
		for (Field<?> field : exemplarPartition.getSchema().getFields()) {
			// Only fields declaring a dependency on the type field are added, e.g. a type field
			// plus two dependent fields gives a map of three entries.
			if (field.dependencies().contains(typeField)) {
				typeValues.put(field, exemplarPartition.getAttributeChecked(field));
			}
		}

		// Returned as an immutable map so it can be compared by value with another collection's
		// map.
		return ImmutableMap.copyOf(typeValues);
	}

	/**
	 * Return Optional containing the only collection if we have exactly one from the specified set.
	 */
	private Optional<RepositoryCollection> getOnlyCollection(Integration integration,
			Function<Integration, List<String>> getCollectionIdsFunction) {
		List<String> collectionIds = getCollectionIdsFunction.apply(integration);
		// Exactly one id is required; an empty list or a list of two ids both give an empty
		// Optional.
		if (collectionIds.size() != 1) {
			return Optional.empty();
		}
		return Optional.of(repositoryCollectionService.retrieve(collectionIds.get(0)));
	}
}
