/*
 * Decides whether routes may be carried from one integration scenario to another. Scenarios are
 * compared integration by integration, in the order of their id lists. Each pair must share an
 * integration style and have compatible repositories collection by collection. Each pair must also
 * expose the same set of collection types, gathered from their partitions' type fields.
 * Integrations, collections and partitions are fetched from their services on every call.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationService;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteTransferValidator {
	/**
	 * For connector kinds listed here the target only needs the same connector kind; every other
	 * kind needs an equal repository handle.
	 */
	private static final Set<String> CONNECTORS_SUPPORTING_TRANSFER_BETWEEN_DIFFERENT_REPOSITORIES = ImmutableSet.of(
			"com.selvovo.connector.hp.alm");

	private final IntegrationService integrationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionFieldsService collectionPartitionFieldsService;

	@Inject
	RouteTransferValidator(IntegrationService integrationService,
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionFieldsService collectionPartitionFieldsService) {
		this.integrationService = integrationService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionFieldsService = collectionPartitionFieldsService;
	}

	/**
	 * @return true if and only if:
	 *         1. the IntegrationScenarios have the same number of Integrations
	 *         2. each Integration in the first scenario is transferable to the corresponding Integration in the second
	 *         scenario
	 */
	boolean areRoutesTransferable(IntegrationScenario source, IntegrationScenario target) {
		// Equal id counts guarantee the target iterator has an element wherever the source one
		// does in the loop below; the first failing pair ends the check.
		if (source.getIntegrationIds().size() != target.getIntegrationIds().size()) {
			return false;
		}
		Iterator<Integration> sourceIntegrations = getIntegrations(source).iterator();
		Iterator<Integration> targetIntegrations = getIntegrations(target).iterator();

		while (sourceIntegrations.hasNext()) {
			if (!areRoutesTransferable(sourceIntegrations.next(), targetIntegrations.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if and only if:
	 *         1. the Integrations have the same Integration Style
	 *         2. each pair of corresponding RepositoryCollections shares the same ArtifactRepositoryHandle, or, for
	 *         connectors that support transfer between different repositories, the same connector kind
	 *         3. the two Integrations have the same set of Collection types
	 */
	boolean areRoutesTransferable(Integration source, Integration target) {
		if (!source.getIntegrationStyle().getId().equals(target.getIntegrationStyle().getId())) {
			return false;
		}

		// Collections are paired by position in getCollectionIds, so reordering ids changes which
		// collections are compared.
		List<RepositoryCollection> sourceCollections = getCollections(source);
		List<RepositoryCollection> targetCollections = getCollections(target);

		if (!haveCompatibleRepositories(sourceCollections, targetCollections)) {
			return false;
		}

		Set<ValueWithLabel> sourceCollectionTypes = getCollectionTypes(sourceCollections);
		Set<ValueWithLabel> targetCollectionTypes = getCollectionTypes(targetCollections);
		// Equal size plus containsAll amounts to set equality: {A, B} against {A, C} has size 2 on
		// both sides but fails containsAll.
		return sourceCollectionTypes.size() == targetCollectionTypes.size()
				&& sourceCollectionTypes.containsAll(targetCollectionTypes);
	}

	private List<Integration> getIntegrations(IntegrationScenario scenario) {
		return scenario.getIntegrationIds().stream()
				.map(integrationService::retrieve)
				.collect(Collectors.toList());
	}

	private boolean haveCompatibleRepositories(List<RepositoryCollection> sourceCollections,
			List<RepositoryCollection> targetCollections) {
		// Streams.zip stops at the shorter stream, so only positions present in both lists are
		// compared, and two empty lists pass.
		return Streams.zip(
				sourceCollections.stream(),
				targetCollections.stream(),
				this::collectionsHaveCompatibleRepositories)
				.allMatch(Boolean.TRUE::equals);
	}

	private boolean collectionsHaveCompatibleRepositories(
			RepositoryCollection sourceCollection,
			RepositoryCollection targetCollection) {
		ArtifactRepositoryHandle sourceRepositoryHandle = sourceCollection.getRepositoryHandle();
		ArtifactRepositoryHandle targetRepositoryHandle = targetCollection.getRepositoryHandle();
		// The branch depends on the source handle's connector kind alone: a listed-kind source on
		// a different repository still passes when the target's connector kind matches.
		if (CONNECTORS_SUPPORTING_TRANSFER_BETWEEN_DIFFERENT_REPOSITORIES
				.contains(sourceRepositoryHandle.getConnectorKind())) {
			return sourceRepositoryHandle.getConnectorKind().equals(
					targetRepositoryHandle.getConnectorKind());
		} else {
			return sourceRepositoryHandle.equals(targetRepositoryHandle);
		}
	}

	private List<RepositoryCollection> getCollections(Integration integration) {
		return integration.getCollectionIds().stream()
				.map(repositoryCollectionService::retrieve)
				.collect(Collectors.toList());
	}

	private Set<ValueWithLabel> getCollectionTypes(List<RepositoryCollection> collections) {
		// Types from all partitions of all collections merge into one set, so duplicates collapse
		// and the collection a type came from is not kept.
		return collections.stream()
				.flatMap(col -> col.getCollectionPartitionIds().stream())
				.map(collectionPartitionService::retrieve)
				.flatMap(this::getTypes)
				.collect(Collectors.toSet());
	}

	private Stream<ValueWithLabel> getTypes(CollectionPartition partition) {
		return collectionPartitionFieldsService.getTypeFields(partition).stream()
				.map(field -> partition.getAttributeChecked(field));
	}
}
