/*
 * Produces field-mapping suggestions between a repository collection and an artifact model. It
 * starts either from an edited REST mapping, handled in both directions, or from an empty mapping
 * in one direction. Schemas come from EntitySchemasProvider, and for MODEL_TO_COLLECTION their
 * inverted form is used. Each path ends in createMappingWithSuggestions, which asks
 * FieldMappingSuggestionService for artifact, test step and worklog field mappings and adds them
 * to a builder copied from the mapping.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter;
import com.selvovo.services.mapping.FieldMappingSuggestionService;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingSuggestionService {
	private final FieldMappingSuggestionService entityMappingModelSuggestionService;
	private final InvertibleArtifactAndModelMappingConverter invertibleMappingModelConverter;
	private final EntitySchemasProvider entitySchemasProvider;

	@Inject
	ArtifactAndModelMappingSuggestionService(
			FieldMappingSuggestionService entityMappingModelSuggestionService,
			InvertibleArtifactAndModelMappingConverter invertibleMappingModelConverter,
			EntitySchemasProvider entitySchemasProvider) {
		this.entityMappingModelSuggestionService = Preconditions.checkNotNull(entityMappingModelSuggestionService);
		this.invertibleMappingModelConverter = Preconditions.checkNotNull(invertibleMappingModelConverter);
		this.entitySchemasProvider = Preconditions.checkNotNull(entitySchemasProvider);
	}

	/**
	 * Converts the same REST mapping once per direction, using schemas already updated from that
	 * mapping, and suggests fields for each result. It returns both mappings as one invertible
	 * REST model built against those schemas.
	 */
	public RestInvertibleArtifactAndModelMapping invertibleMappingSuggestion(RestInvertibleArtifactAndModelMapping invertibleMappingModel,
																			 RepositoryCollection collection,
																			 String artifactModelId) {
		Preconditions.checkNotNull(artifactModelId);

		EntitySchemas entitySchemas = entitySchemasProvider.getEntitySchemasWithUpdatedMapping(collection, artifactModelId, invertibleMappingModel);

		ArtifactAndModelMapping collectionToModelMapping = generateSuggestedMapping(invertibleMappingModel, artifactModelId, entitySchemas, MappingDirection.COLLECTION_TO_MODEL, collection.getRepositoryHandle(), collection);
		ArtifactAndModelMapping modelToCollectionMapping = generateSuggestedMapping(invertibleMappingModel, artifactModelId, entitySchemas, MappingDirection.MODEL_TO_COLLECTION, collection.getRepositoryHandle(), collection);

		return invertibleMappingModelConverter.convertToRestWithCurrentSchemas(collectionToModelMapping, modelToCollectionMapping, entitySchemas);
	}

	public ArtifactAndModelMapping createMappingSuggestion(RepositoryCollection collection, String artifactModelId, MappingDirection direction) {
		// Starts from a mapping holding only the model id and the collection's repository handle,
		// so suggestions are made with no existing field mappings passed in.
		ArtifactAndModelMapping mappingModel = ArtifactAndModelMapping.builder().artifactModelId(artifactModelId).repositoryHandle(collection.getRepositoryHandle()).create();
		EntitySchemas entitySchemas = entitySchemasProvider.getEntitySchemas(collection, artifactModelId);

		// Inverted schemas are used for MODEL_TO_COLLECTION and the schemas as provided otherwise,
		// the same choice generateSuggestedMapping makes.
		return createMappingWithSuggestions(mappingModel, direction == MappingDirection.MODEL_TO_COLLECTION ? entitySchemas.invert() : entitySchemas, direction, collection);
	}

	private ArtifactAndModelMapping generateSuggestedMapping(RestInvertibleArtifactAndModelMapping invertibleMappingModel,
															 String artifactModelId,
															 EntitySchemas entitySchemas,
															 MappingDirection direction,
															 ArtifactRepositoryHandle handle,
															 Collection collection) {
		final boolean invert = direction == MappingDirection.MODEL_TO_COLLECTION;
		// Conversion uses ValidationMode.LENIENT and passes the invert flag, so the converter
		// builds the direction-specific mapping from the shared REST model.
		final ArtifactAndModelMapping mapping = invertibleMappingModelConverter.convertToService(invertibleMappingModel, entitySchemas, null, artifactModelId, InvertibleArtifactAndModelMappingConverter.ValidationMode.LENIENT, invert, handle);
		return createMappingWithSuggestions(mapping, invert ? entitySchemas.invert() : entitySchemas, direction, collection);
	}

	/**
	 * Artifact field mappings are always suggested. Test step and worklog mappings are suggested
	 * only when the schemas report those kinds; otherwise their lists stay empty. Each suggestion
	 * call receives the mapping's current field mappings of the same kind.
	 */
	private ArtifactAndModelMapping createMappingWithSuggestions(ArtifactAndModelMapping mappingModel, EntitySchemas entitySchemas, MappingDirection direction, Collection collection) {
		List<FieldMapping> suggestedArtifactFieldMappings = entityMappingModelSuggestionService.suggestFieldMappings(
				mappingModel.getArtifactMappings(),
				entitySchemas.getSourceSchema(),
				entitySchemas.getTargetSchema(),
				direction,
				collection,
				FieldDescriptor.Origin.EntityType.ARTIFACT);

		List<FieldMapping> suggestedTestStepFieldMappings = new ArrayList<>();
		// The Optional get calls below rely on this check reporting both test step schemas as
		// present.
		if (entitySchemas.hasTestStepSchemas()) {
			suggestedTestStepFieldMappings = entityMappingModelSuggestionService.suggestFieldMappings(
					mappingModel.getTestStepMappings(),
					entitySchemas.getSourceTestStepSchema().get(),
					entitySchemas.getTargetTestStepSchema().get(),
					direction,
					collection,
					FieldDescriptor.Origin.EntityType.TEST_STEP);
		}

		List<FieldMapping> suggestedWorklogFieldMappings = new ArrayList<>();
		if (entitySchemas.hasWorklogSchemas()) {
			suggestedWorklogFieldMappings = entityMappingModelSuggestionService.suggestFieldMappings(
					mappingModel.getWorklogMappings(),
					entitySchemas.getSourceWorklogSchema().get(),
					entitySchemas.getTargetWorklogSchema().get(),
					direction,
					collection,
					FieldDescriptor.Origin.EntityType.WORKLOG);
		}

		// Suggestions are added through the builder returned by copy, kind by kind, in the order
		// the suggestion service returned them.
		final ArtifactAndModelMappingBuilder mappingBuilder = mappingModel.copy();

		suggestedArtifactFieldMappings.forEach(mappingBuilder::artifactFieldMapping);
		suggestedTestStepFieldMappings.forEach(mappingBuilder::testStepFieldMapping);
		suggestedWorklogFieldMappings.forEach(mappingBuilder::worklogFieldMapping);

		return mappingBuilder.create();
	}

}
