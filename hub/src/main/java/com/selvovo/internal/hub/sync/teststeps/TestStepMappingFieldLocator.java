/*
 * Finds the collection-side field descriptor that feeds the model's standard test-steps field for
 * a repository collection. It asks the injected mapping service for the collection's
 * artifact-to-model mapping. It then searches that mapping's field mappings for a one-to-one
 * mapping whose target has component type TestStep and is the TEST_STEPS standard field, and
 * returns that mapping's source descriptor.
 */
package com.selvovo.internal.hub.sync.teststeps;

import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingPredicates;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TestStepMappingFieldLocator {

	private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;

	@Inject
	TestStepMappingFieldLocator(
			RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService) {
		this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
	}

	/**
	 * Returns empty when the collection has no mapping to the model, or when no field mapping
	 * matches.
	 */
	Optional<FieldDescriptor<?>> findTestStepToModelMappingCollectionFieldDescriptor(RepositoryCollection collection) {
		Optional<ArtifactAndModelMapping> mapping = repositoryCollectionArtifactAndModelMappingService
				.getMappingToModel(collection);
		if (!mapping.isPresent()) {
			return Optional.empty();
		}
		// Only the first matching mapping is used, and of its sources only index 0 is returned.
		return mapping.get().getArtifactMappings().getFieldMappings().stream()
				.filter(MappingPredicates
						.isOneToOneFieldMappingMatching(FieldDescriptorPredicates.componentType(TestStep.class).and(
								FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS))))
				.findFirst().map(FieldMapping::getSources).map(descriptors -> descriptors.get(0));
	}

}
