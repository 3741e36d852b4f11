/*
 * Builds a model of the container collections that share a repository with a given collection,
 * mapping each container collection id to the type id read from the TYPE field of its exemplar
 * partition. The hierarchy variant also gets an ordered list of container type ids from the
 * expanded hierarchy computer and keeps only collections whose type is in that list. The other
 * variant keeps every typed container and leaves the list null. Both models can be turned into the
 * REST model field by field.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactTypeService;
import com.selvovo.services.rest.model.RestCollectionContainmentModel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class CollectionContainmentModelComputer {

	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final ExpandedContainmentTypeHierarchyComputer expandedContainmentSchemaComputer;

	private final RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService;

	/**
	 * containmentTypeHierarchy is null when the model comes from the without-hierarchy variant.
	 * The map is never null, but it is empty when no container collection in the repository has a
	 * usable type.
	 */
	static class CollectionContainmentModel {
		@Nullable
		final List<String> containmentTypeHierarchy;
		final Map<String, String> collectionIdToContainerType;

		CollectionContainmentModel(@Nullable List<String> containmentTypeHierarchy,
				Map<String, String> collectionIdToContainerType) {
			this.containmentTypeHierarchy = containmentTypeHierarchy;
			this.collectionIdToContainerType = Preconditions.checkNotNull(collectionIdToContainerType);
		}
	}

	@Inject
	CollectionContainmentModelComputer(
			RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			ExpandedContainmentTypeHierarchyComputer expandedContainmentSchemaComputer,
			RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.expandedContainmentSchemaComputer = expandedContainmentSchemaComputer;
		this.repositoryCollectionArtifactTypeService = repositoryCollectionArtifactTypeService;
	}

	/**
	 * Computes current valid container hierarchy as defined by collections
	 */
	public CollectionContainmentModel computeCollectionContainmentModel(String collectionId) {
		RepositoryCollection workItemCollection = repositoryCollectionService.retrieve(collectionId);

		// The list is kept in the order it is returned. Callers such as the hierarchy validator
		// walk it by position with indexOf and subList.
		List<String> containmentTypeHierarchy = expandedContainmentSchemaComputer
				.computeContainerTypeHierarchy(workItemCollection);

		Map<String, String> collectionIdToContainmentType = Maps.newHashMap();
		for (RepositoryCollection collection : listContainerCollectionsFromSameRepository(workItemCollection)) {
			ValueWithLabel containmentType = getCollectionContainmentType(collection);

			// Types outside the hierarchy are dropped. With hierarchy [A, B], a container typed C
			// is left out of the map, and so is a container whose partition schema lacks the TYPE
			// field.
			if (containmentType != null && containmentTypeHierarchy.contains(containmentType.getId())) {
				collectionIdToContainmentType.put(collection.getId(), containmentType.getId());
			}
		}

		return new CollectionContainmentModel(containmentTypeHierarchy,
				collectionIdToContainmentType);
	}

	/**
	 * Gets all containers of the same repository as this collection, and does not worry about proper containment
	 * structure (like if there are 2 containers at the same level)
	 */
	public CollectionContainmentModel computeCollectionContainmentModelWithoutHierarchy(String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);

		Map<String, String> collectionIdToContainmentType = Maps.newHashMap();

		for (RepositoryCollection collectionFromSameRepo : listContainerCollectionsFromSameRepository(collection)) {
			ValueWithLabel containmentType = getCollectionContainmentType(collectionFromSameRepo);
			if (containmentType != null) {
				collectionIdToContainmentType.put(collectionFromSameRepo.getId(), containmentType.getId());
			}
		}
		// A null hierarchy marks this model as unordered, so callers that get this model have no
		// containment order to check against.
		return new CollectionContainmentModel(null, collectionIdToContainmentType);
	}

	@Nullable
	private ValueWithLabel getCollectionContainmentType(RepositoryCollection collection) {
		// Only the exemplar partition is read, so a collection's type is whatever that one
		// partition's TYPE attribute holds.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		// Returning null here, before getAttributeChecked is called, lets collections without a
		// TYPE field be skipped by both callers.
		if (!exemplarPartition.getSchema().hasField(StandardFields.TYPE)) {
			return null;
		}

		return exemplarPartition
				.getAttributeChecked(StandardFields.TYPE, ValueWithLabel.class);
	}

	public RestCollectionContainmentModel computeRestCollectionContainmentModel(String collectionId) {
		CollectionContainmentModel model = computeCollectionContainmentModel(collectionId);
		return new RestCollectionContainmentModel(model.containmentTypeHierarchy, model.collectionIdToContainerType);
	}

	/**
	 * The hierarchy passed on is null, because the model comes from the without-hierarchy variant.
	 */
	public RestCollectionContainmentModel computeRestCollectionContainmentModelWithoutHierarchy(String collectionId) {
		CollectionContainmentModel model = computeCollectionContainmentModelWithoutHierarchy(collectionId);
		return new RestCollectionContainmentModel(model.containmentTypeHierarchy,
				model.collectionIdToContainerType);
	}

	/**
	 * Scans every collection on each call and compares repository handles with equals. The
	 * collection passed in is included too if it is itself a container.
	 */
	private List<RepositoryCollection> listContainerCollectionsFromSameRepository(RepositoryCollection collection) {
		List<RepositoryCollection> list = repositoryCollectionService.list();
		return list.stream().filter(c -> c.getRepositoryHandle().equals(collection.getRepositoryHandle()))
				.filter(c -> {
					try {
						// Returning false on failure drops only this collection, and the scan of
						// the rest continues.
						return repositoryCollectionArtifactTypeService.isContainerCollection(c);
					} catch (Exception e) {
						// If the artifact type can't be computed, assume not a container.
						return false;
					}
				})
				.collect(Collectors.toList());
	}
}
