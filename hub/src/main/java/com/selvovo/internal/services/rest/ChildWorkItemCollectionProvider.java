/*
 * Finds the work item collections that may act as children of a given container collection. It
 * loads the parent by id, scans every collection from the collection service, and keeps those that
 * share the parent's repository handle, are of work item type, are not containers, and pass the
 * container integration filter for that parent.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Predicates;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactTypeService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChildWorkItemCollectionProvider {

	private final ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService;

	@Inject
	ChildWorkItemCollectionProvider(RepositoryCollectionService repositoryCollectionService,
			ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter,
			RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.containerIntegrationCollectionFilter = containerIntegrationCollectionFilter;
		this.repositoryCollectionArtifactTypeService = repositoryCollectionArtifactTypeService;
	}

	/**
	 * The filters run in the order written, so the container check and the integration filter only
	 * see collections already narrowed to the parent's repository and to the work item type. The
	 * result keeps the order of the service's list.
	 */
	public List<RepositoryCollection> retrieveValidChildCollections(String parentCollectionId) {
		RepositoryCollection parentCollection = repositoryCollectionService.retrieve(parentCollectionId);

		List<RepositoryCollection> list = repositoryCollectionService.list();
		return list.stream()
				.filter(collection -> collection.getRepositoryHandle().equals(parentCollection.getRepositoryHandle()))
				.filter(collection -> RepositoryCollectionType.WORK_ITEM.equals(collection.getType()))
				.filter(Predicates.not((RepositoryCollection collection) -> {
					// Predicates.not inverts this lambda, so returning true on failure drops the
					// collection just as a confirmed container is dropped.
					try {
						return repositoryCollectionArtifactTypeService.isContainerCollection(collection);
					} catch (Exception e) {
						// If the artifact type can't be determined, exclude the collection
						return true;
					}
				}))
				.filter(collection -> containerIntegrationCollectionFilter.isValidChildCollection(collection,
						parentCollection)).collect(Collectors.toList());
	}
}
