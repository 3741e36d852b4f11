package com.selvovo.internal.hub.collection.schema;

import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.mapping.MappingPredicates;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SchemaOriginComputer {

	private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;

	@Inject
	SchemaOriginComputer(
			RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService) {
		this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
	}

	/**
	 * Determines the origin of the test step schema from the collection's mappings, falling back to the collection's
	 * artifact origin.
	 * 
	 * @return the computed origin. Never null.
	 */
	public FieldDescriptor.Origin computeTestStepSchemaOrigin(RepositoryCollection collection) {
		// The first test step field found supplies the origin; if there is none, the collection's
		// artifact origin is used.
		return getCollectionTestStepFieldFromMapping(collection)
				.map(FieldDescriptor::getOrigin)
				.orElseGet(
						() -> FieldDescriptor.Origin.collectionOf(FieldDescriptor.Origin.EntityType.ARTIFACT));
	}

	/**
	 * Retrieves a field in the collection schema that is of test step type from the given collection's mapping.
	 * 
	 * @return the test step field found, or an empty Optional if not found. May not be null.
	 */
	private Optional<FieldDescriptor<?>> getCollectionTestStepFieldFromMapping(RepositoryCollection collection) {
		// First check in the mapping to model
		Optional<FieldDescriptor<?>> testStepField = repositoryCollectionArtifactAndModelMappingService
				.getMappingToModel(collection)
				.map(mapping -> getTestStepFieldFromMapping(mapping, MappingDirection.COLLECTION_TO_MODEL))
				.orElse(Optional.empty());

		// The mapping to the model takes precedence; the mapping from the model is consulted only
		// when the first yields nothing.
		if (testStepField.isPresent()) {
			return testStepField;
		}

		// Else check in the mapping from model
		return repositoryCollectionArtifactAndModelMappingService.getMappingFromModel(collection)
				.map(mapping -> getTestStepFieldFromMapping(mapping, MappingDirection.MODEL_TO_COLLECTION))
				.orElse(Optional.empty());
	}

	private Optional<FieldDescriptor<?>> getTestStepFieldFromMapping(
			ArtifactAndModelMapping artifactAndModelMapping, MappingDirection mappingDirection) {
		// Only one-to-one field mappings whose collection side is the standard test steps field
		// with a TestStep component type qualify, and the first match in list order is used.
		Optional<FieldMapping> testStepMapping = artifactAndModelMapping.getArtifactMappings().getFieldMappings()
				.stream()
				.filter(MappingPredicates.isOneToOneFieldMappingMatching(
						FieldDescriptorPredicates.componentType(TestStep.class)
								.and(FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS))))
				.findFirst();
		switch (mappingDirection) {
			case COLLECTION_TO_MODEL:
				// In this direction the collection field is the mapping source; in the other
				// direction it is the target.
				return testStepMapping.map(FieldMapping::getSources).map(Collection::stream).flatMap(Stream::findFirst);
			case MODEL_TO_COLLECTION:
				return testStepMapping.map(Mapping::getTargets).map(Collection::stream).flatMap(Stream::findFirst);
			default:
				return Optional.empty();
		}
	}
}
