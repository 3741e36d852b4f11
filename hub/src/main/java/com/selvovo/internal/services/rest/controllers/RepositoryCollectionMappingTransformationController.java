/*
 * Sets value transformations on a standard field's mappings for a repository collection. It first
 * enables synchronization through RepositoryCollectionFieldsController, so the model field and its
 * mappings exist. It then rewrites each matching one-to-one field mapping: those in to-model
 * mappings get the given transformation, and those in from-model mappings get the inverse.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionMappingTransformationController {

	private final RepositoryCollectionFieldsController repositoryCollectionFieldsController;
	private final ArtifactAndModelMappingService artifactAndModelMappingService;

	@Inject
	RepositoryCollectionMappingTransformationController(
			RepositoryCollectionFieldsController repositoryCollectionFieldsController,
			ArtifactAndModelMappingService artifactAndModelMappingService) {
		this.repositoryCollectionFieldsController = repositoryCollectionFieldsController;
		this.artifactAndModelMappingService = artifactAndModelMappingService;
	}

	public void setTransformationsOnMapping(StandardField standardField, RepositoryCollection collection, ValueTransformation<?, ?> transformation,
			ValueTransformation<?, ?> inverseTransformation) {
		// Must run first; otherwise a newly enabled field would have no field mapping for the
		// updates below to replace.
		repositoryCollectionFieldsController.enableFieldSynchronizationConfiguration(standardField,
				collection);
		// Unlike the fields controller, which uses the mapping for the collection's model, every
		// mapping id in each list is retrieved and updated.
		updateMappingTransformation(standardField, collection.getMappingToModelIds(), transformation);
		updateMappingTransformation(standardField, collection.getMappingFromModelIds(), inverseTransformation);
	}

	private void updateMappingTransformation(StandardField standardField, List<String> mappingIds,
			ValueTransformation<?, ?> transformation) {
		mappingIds.stream()
				.map(artifactAndModelMappingService::retrieve)
				.forEach(mapping -> updateMappingTransformation(standardField, mapping, transformation));
	}

	/**
	 * Matching field mappings are rebuilt with the same sources and targets but the new
	 * transformation, and all others are returned unchanged. update is called even when nothing
	 * matched.
	 */
	private void updateMappingTransformation(StandardField standardField, ArtifactAndModelMapping artifactAndModelMapping,
			ValueTransformation<?, ?> valueTransformation) {
		ArtifactAndModelMapping updated = artifactAndModelMapping.withModifiedFieldMappings(mapping -> {
			return isStandardFieldMapping(standardField, mapping) ? FieldMapping.create(mapping.getSources(),
					mapping.getTargets(), valueTransformation) : mapping;
		});

		artifactAndModelMappingService.update(updated);
	}

	/**
	 * Uses the same one-to-one predicate as the existence check in
	 * RepositoryCollectionFieldsController, so the mappings it created are the ones replaced here.
	 */
	private boolean isStandardFieldMapping(StandardField standardField, FieldMapping fieldMapping) {
		return MappingPredicates.isOneToOneFieldMappingMatching(
				FieldDescriptorPredicates.standardField(standardField))
				.test(fieldMapping);
	}
}
