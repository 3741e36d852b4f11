/*
 * Builds a predicate that decides whether a work-item synchronization scenario can accompany a
 * given container scenario. The predicate requires that both integrations span the same set of
 * repositories and have collections on each side. It pairs the left container collection with the
 * work-item collection in its repository, and the right container collection with the other
 * work-item collection. Each work-item collection is accepted only if
 * ExpandedContainmentTypeHierarchyComputer returns, for it, a string equal to a type id of its
 * paired container collection's exemplar partition. Integrations, collections and partitions are
 * retrieved through the injected services on every evaluation.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.collect.Iterables.getOnlyElement;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationPredicates;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationService;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ContainerIntegrationCollectionFilter {

	private final IntegrationService integrationService;
	private final RepositoryCollectionService collectionService;
	private final IntegrationPredicates integrationPredicates;
	private final CollectionPartitionService partitionService;
	private final ExpandedContainmentTypeHierarchyComputer expandedContainmentSchemaComputer;

	@Inject
	ContainerIntegrationCollectionFilter(IntegrationService integrationService,
			RepositoryCollectionService collectionService, IntegrationPredicates integrationPredicates,
			CollectionPartitionService partitionService, ExpandedContainmentTypeHierarchyComputer expandedContainmentSchemaComputer) {
		this.integrationService = integrationService;
		this.collectionService = collectionService;
		this.integrationPredicates = integrationPredicates;
		this.partitionService = partitionService;
		this.expandedContainmentSchemaComputer = expandedContainmentSchemaComputer;
	}

	/*
	 * Returns work item integrations that are container synchronization compatible
	 */
	Predicate<IntegrationScenario> isValidWorkItemIntegrationForContainerScenario(
			IntegrationScenario containerScenario) {
		return (scenario -> {
			// Rejects scenarios that do not hold exactly one work-item synchronization
			// integration, which also guarantees that getOnlyElement below finds exactly one id.
			if (!isWorkItemScenario(scenario)) {
				return false;
			}

			Integration workItemIntegration = integrationService.retrieve(getOnlyElement(scenario.getIntegrationIds()));
			// The container scenario must include a container synchronization integration,
			// otherwise get() throws NoSuchElementException; the first one found is used.
			Integration containerIntegration = containerScenario
					.getIntegrationIds()
					.stream()
					.map(integrationId -> integrationService.retrieve(integrationId))
					.filter(integrationPredicates.isContainerSynchronizationIntegration())
					.findFirst().get();

			// This emptiness check must precede the getOnlyElement calls below, which throw
			// NoSuchElementException on an empty id list and IllegalArgumentException when a side
			// holds more than one id.
			if (!haveSameRepository(containerIntegration, workItemIntegration)
					|| !integrationsHaveCollections(workItemIntegration, containerIntegration)) {
				return false;
			}

			RepositoryCollection leftContainerCollection = collectionService.retrieve(getOnlyElement(containerIntegration.getLeftCollectionIds()));
			RepositoryCollection rightContainerCollection = collectionService.retrieve(getOnlyElement(containerIntegration.getRightCollectionIds()));
			
			// Example: work-item collections L in repository A and R in repository B, with the
			// left container collection in B: the first lookup returns R, and the second returns
			// L, which is checked against the right container collection.
			RepositoryCollection workItemCollectionMatchingLeftContainerCollection = getWorkItemCollectionMatchingContainerCollection(leftContainerCollection, workItemIntegration);
			RepositoryCollection workItemCollectionMatchingRightContainerCollection = getCorrespondingWorkItemCollection(workItemCollectionMatchingLeftContainerCollection, workItemIntegration);
					
			// Both pairings must pass; the right one is not evaluated when the left fails.
			return (isValidChildCollection(workItemCollectionMatchingLeftContainerCollection, leftContainerCollection))
					&& (isValidChildCollection(workItemCollectionMatchingRightContainerCollection, rightContainerCollection));

		});

	}

	/*
	 * The system should only enable container synchronization if it is possible to represent the links between containers (e.g. epics) and work items in both systems being integrated.
	 * In other words, it must be possible to represent Epic-555 containing Epic-556 containing Epic-557 containing PT-111.
	 * 
	 * In order for the above example to work, these links must also be able to be represented in Pivotal Tracker. This test checks if the container type hierarchy of the child work item collection
	 * includes the type of the given container collection, i.e. whether the work item can link to that container as its parent.
	 */
	boolean isValidChildCollection(RepositoryCollection workItemCollection, RepositoryCollection containerCollection) {

		List<String> artifactBackedContainerLinkFields = expandedContainmentSchemaComputer.computeContainerTypeHierarchy(workItemCollection);

		if (artifactBackedContainerLinkFields.isEmpty()) {
			return false;
		}

		return artifactBackedContainerLinkFields.stream().anyMatch(
				constraint -> collectionMatchesFieldConstraints(constraint, containerCollection));

	}

	private boolean collectionMatchesFieldConstraints(String constraint, RepositoryCollection collection) {
		// The container collection's type is read from its exemplar partition, not from the
		// collection itself.
		CollectionPartition containerPartiton = partitionService.getExemplarCollectionPartition(collection);
		Set<ValueWithLabel> linkConstraintValue = getPartitionContainerType(containerPartiton);

		return linkConstraintValue.stream().anyMatch(typeValue -> constraint.equals(typeValue.getId()));
	}

	private Set<ValueWithLabel> getPartitionContainerType(CollectionPartition containerPartiton) {

		// Gathers the TYPE field and every field that depends on it, then reads each value as a
		// ValueWithLabel, so values of dependent fields can match a hierarchy entry as well as the
		// type itself.
		Field<ValueWithLabel> typeField = containerPartiton.getSchema().getField(StandardFields.TYPE,
				ValueWithLabel.class);
		Set<Field<?>> typeFields = containerPartiton.getSchema().getFields().stream()
				.filter(field -> field.equals(typeField) || field.dependencies().contains(typeField))
				.collect(Collectors.toSet());
		return typeFields.stream().map(field -> (ValueWithLabel) containerPartiton.getAttribute(field))
				.collect(Collectors.toSet());
	}

	private RepositoryCollection getWorkItemCollectionMatchingContainerCollection(RepositoryCollection containerCollection,
			Integration workItemIntegration) {

		RepositoryCollection leftWorkItemCollection = collectionService.retrieve(getOnlyElement(workItemIntegration.getLeftCollectionIds()));

		// Compares repository handles: the left work-item collection is chosen when it is in the
		// container's repository; otherwise the right one is returned without a further check.
		return (leftWorkItemCollection.getRepositoryHandle().equals(containerCollection.getRepositoryHandle()) ? 
				leftWorkItemCollection : collectionService.retrieve(getOnlyElement(workItemIntegration.getRightCollectionIds())));
	}
	
	private RepositoryCollection getCorrespondingWorkItemCollection(RepositoryCollection workItemCollectionMatchingLeftContainerCollection,
			Integration workItemIntegration) {

		RepositoryCollection leftWorkItemCollection = collectionService.retrieve(getOnlyElement(workItemIntegration.getLeftCollectionIds()));

		// Returns the opposite side by comparing collection ids, so together with the previous
		// lookup both work-item collections are used once.
		if(workItemCollectionMatchingLeftContainerCollection.getId().equals(leftWorkItemCollection.getId())){
			return collectionService.retrieve((getOnlyElement(workItemIntegration.getRightCollectionIds())));
		}
		
		return leftWorkItemCollection;
	}
	private boolean integrationsHaveCollections(Integration workItemIntegration, Integration containerIntegration) {
		return (!workItemIntegration.getLeftCollectionIds().isEmpty() && !workItemIntegration.getRightCollectionIds().isEmpty())
				&& (!containerIntegration.getLeftCollectionIds().isEmpty() && !containerIntegration.getRightCollectionIds().isEmpty());
	}

	private boolean isWorkItemScenario(IntegrationScenario integrationScenario) {
		return (integrationScenario.getIntegrationIds().size() == 1)
				&& integrationPredicates.isWorkItemSynchronizationIntegration()
						.test(integrationService.retrieve(getOnlyElement(integrationScenario.getIntegrationIds())));
	}

	private boolean haveSameRepository(Integration containerIntegration, Integration workItemIntegration) {
		Set<String> workItemRepositoryIds = getRepositoryIds(workItemIntegration);
		Set<String> containerRepositoryIds = getRepositoryIds(containerIntegration);
		return workItemRepositoryIds.equals(containerRepositoryIds);
	}

	private Set<String> getRepositoryIds(Integration integration) {
		// Both sides are merged into one set, so equality ignores which side a repository is on;
		// for example, {A, B} matches {B, A} but not {A, C}.
		return integration.getCollectionIds().stream().map(collectionService::retrieve)
				.map(collection -> collection.getRepositoryHandle().getId()).collect(Collectors.toSet());
	}
}
