/*
 * Classifies a repository collection by testing one predicate against the collection's exemplar
 * partition, fetched from the partition service on every call. Four checks use test-management
 * entity type predicates, and one uses a containment predicate for an attribute with a container
 * tag. No state is kept besides the injected collaborators, so each answer reflects whatever
 * exemplar partition the service returns at that moment.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.artifact.TestManagementEntityTypeService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionArtifactTypeService {

	private final CollectionPartitionService collectionPartitionService;
	private final TestManagementEntityTypeService testManagementEntityTypeService;
	private final ContainmentPredicates containmentPredicates;

	@Inject
	RepositoryCollectionArtifactTypeService(CollectionPartitionService collectionPartitionService,
			TestManagementEntityTypeService testManagementEntityTypeService, ContainmentPredicates containmentPredicates) {
		this.collectionPartitionService = collectionPartitionService;
		this.testManagementEntityTypeService = testManagementEntityTypeService;
		this.containmentPredicates = containmentPredicates;
	}

	public boolean isTestCaseTemplateCollection(RepositoryCollection collection) {
		return exemplarPartitionMatches(collection, testManagementEntityTypeService::hasTestCaseTemplateType);
	}

	public boolean isTestCaseCollection(RepositoryCollection collection) {
		return exemplarPartitionMatches(collection, testManagementEntityTypeService::hasTestCaseType);
	}

	public boolean isTestExecutionCollection(RepositoryCollection collection) {
		return exemplarPartitionMatches(collection, testManagementEntityTypeService::hasTestExecutionType);
	}

	public boolean isTestResultCollection(RepositoryCollection collection) {
		return exemplarPartitionMatches(collection, testManagementEntityTypeService::hasTestResultType);
	}

	public boolean isContainerCollection(RepositoryCollection collection) {
		// Unlike the method references above, this predicate is obtained by calling
		// containmentPredicates on each check.
		return exemplarPartitionMatches(collection, containmentPredicates.entityHasAttributeWithContainerTag());
	}

	/**
	 * The exemplar partition is passed as the Entity under test, so every classification depends
	 * on that single partition standing in for the whole collection.
	 */
	private boolean exemplarPartitionMatches(RepositoryCollection collection, Predicate<Entity> predicate) {
		return predicate.test(collectionPartitionService.getExemplarCollectionPartition(collection));
	}

}
