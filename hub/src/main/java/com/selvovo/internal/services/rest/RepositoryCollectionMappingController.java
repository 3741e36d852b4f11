/*
 * Keeps the model mappings attached to a repository collection in step with the collection's
 * artifact model. addMappings creates a pair of suggested mappings, one per direction, but only
 * when a model id is given and the builder holds no mapping yet. findObsoleteMappings picks the
 * listed mappings whose model differs from the collection's model. deleteObsoleteMappings removes
 * those from both builder id lists and from storage, and addMappingConsequences reports them as
 * delete consequences. isFieldMappingComplete converts a REST field mapping against the collection
 * and model schemas and asks the option finder whether every repository option is mapped.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.internal.services.rest.converters.FieldMappingConverter;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter;
import com.selvovo.services.mapping.IncompleteOptionMappingFinder;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestRepositoryCollection;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionMappingController {
	private final FieldMappingConverter fieldMappingConverter;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactModelService artifactModelService;
	private final SchemaTypeAwareSchemaService schemaService;
	private final IncompleteOptionMappingFinder incompleteOptionMappingFinder;
	private final ArtifactAndModelMappingSuggestionService entityMappingModelSuggestionService;
	private final ArtifactAndModelMappingService mappingService;

	@Inject
	public RepositoryCollectionMappingController(FieldMappingConverter fieldMappingConverter,
			RepositoryCollectionService repositoryCollectionService, ArtifactModelService artifactModelService,
			SchemaTypeAwareSchemaService schemaService, IncompleteOptionMappingFinder incompleteOptionMappingFinder,
			ArtifactAndModelMappingSuggestionService entityMappingModelSuggestionService,
			ArtifactAndModelMappingService mappingService) {
		this.fieldMappingConverter = fieldMappingConverter;
		this.repositoryCollectionService = repositoryCollectionService;
		this.artifactModelService = artifactModelService;
		this.schemaService = schemaService;
		this.incompleteOptionMappingFinder = incompleteOptionMappingFinder;
		this.entityMappingModelSuggestionService = entityMappingModelSuggestionService;
		this.mappingService = mappingService;
	}

	/**
	 * Returns false rather than failing when the model has no entity schema for this schema type
	 * or when the REST field mapping cannot be converted under LENIENT validation. The collection
	 * schema is joined with an empty joint, while option listing uses the joint of the mapping's
	 * first source (see getListOptionsFunction).
	 */
	public boolean isFieldMappingComplete(String collectionId, String modelId, RestFieldMapping restFieldMapping,
			SchemaType schemaType) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		ArtifactModel artifactModel = artifactModelService.retrieve(modelId);
		JoinedSchema collectionSchema = schemaService.getJoinedSchema(collection, schemaType, /* joint */Optional.empty());

		return schemaService.getEntitySchemaModel(artifactModel, schemaType).map(schemaModel -> {
			Entity modelEntity = schemaService.getModelWorkingCopy(artifactModel, schemaType);
			return fieldMappingConverter.convertRestFieldMapping(restFieldMapping,
					InvertibleArtifactAndModelMappingConverter.ValidationMode.LENIENT,
					schemaService.getSchemaPair(collection, artifactModel, schemaType, Optional.empty()),
					collection.getRepositoryHandle(), schemaType.toEntityType()).map(fieldMapping -> {
						return incompleteOptionMappingFinder.areAllRepositoryOptionsMapped(fieldMapping, collection,
								collectionSchema, schemaModel, modelEntity,
								getListOptionsFunction(fieldMapping, schemaType));
					}).orElse(false);
		}).orElse(false);
	}

	/**
	 * Returns false and changes nothing when no model id is given or the builder already
	 * references a mapping in either direction, so existing mappings are never replaced here. Each
	 * direction's mapping is suggested from a collection built from the builder's current state,
	 * and it is stored before its id is recorded on the builder.
	 */
	public boolean addMappings(RepositoryCollectionBuilder collectionBuilder, @Nullable String artifactModelId) {
		if (artifactModelId == null || !collectionBuilder.getMappingFromModelIds().isEmpty()
				|| !collectionBuilder.getMappingToModelIds().isEmpty()) {
			return false;
		}
		collectionBuilder.mappingFromModelId(
				createMapping(collectionBuilder.create(), artifactModelId, MappingDirection.MODEL_TO_COLLECTION).getId());
		collectionBuilder.mappingToModelId(
				createMapping(collectionBuilder.create(), artifactModelId, MappingDirection.COLLECTION_TO_MODEL).getId());
		return true;
	}

	/**
	 * Obsolete mappings come from the REST collection's mapping ids, not from the builder. Each id
	 * is filtered out of both the from-model and to-model lists before the mapping is deleted, so
	 * the builder keeps no id of a deleted mapping.
	 */
	public void deleteObsoleteMappings(RepositoryCollectionBuilder collectionBuilder,
			RestRepositoryCollection collection) {
		for (ArtifactAndModelMapping model : findObsoleteMappings(collection)) {
			collectionBuilder.mappingFromModelIds(collectionBuilder.getMappingFromModelIds().stream()
					.filter(mId -> !mId.equals(model.getId())).collect(Collectors.toList()));
			collectionBuilder.mappingToModelIds(collectionBuilder.getMappingToModelIds().stream()
					.filter(mId -> !mId.equals(model.getId())).collect(Collectors.toList()));
			mappingService.delete(model.getId());
		}
	}

	/**
	 * Returns a new list of the given consequences plus one DELETE consequence per artifact model
	 * not already in the set; the input list itself is left unmodified. Example: two obsolete
	 * mappings whose retrieved models are equal add one consequence, because the second add to the
	 * set returns false.
	 */
	public List<ConfigurationChangeConsequence> addMappingConsequences(List<ConfigurationChangeConsequence> consequences,
			RestRepositoryCollection restCollection) {
		List<ConfigurationChangeConsequence> updatedConsequences = Lists.newArrayList(consequences);
		Set<ArtifactModel> obsoleteModels = new HashSet<>();
		for (ArtifactAndModelMapping model : findObsoleteMappings(restCollection)) {
			ArtifactModel artifactModel = artifactModelService.retrieve(model.getArtifactModelId());
			if (obsoleteModels.add(artifactModel)) {
				updatedConsequences.add(ConfigurationChangeConsequence.create(model, "Entity Mapping",
						MessageFormat.format("Mapping to model {0}", artifactModel.getName()), EntityAction.DELETE));
			}
		}
		return updatedConsequences;
	}

	/**
	 * Takes the joint id from the first source field's origin; with no sources or no joint,
	 * options are listed with an empty joint. The returned function applies that same joint to
	 * every options lookup for this mapping.
	 */
	private RepositoryCollectionArtifactService.ListOptionsFunction getListOptionsFunction(FieldMapping fieldMapping,
			SchemaType schemaType) {
		Optional<String> jointId = fieldMapping.getSources().stream().findFirst()
				.flatMap(f -> f.getOrigin().getEntityLocation().getJointId());
		return (cp, f) -> schemaService.listOptions(cp, schemaType, f, jointId);
	}

	/**
	 * A null mapping id list yields an empty result. Otherwise each id is retrieved, and a mapping
	 * counts as obsolete when its artifact model id differs from the collection's model id.
	 */
	private List<ArtifactAndModelMapping> findObsoleteMappings(RestRepositoryCollection collection) {
		List<String> mappingIds = collection.getMappingIds();
		if (mappingIds == null) {
			return ImmutableList.of();
		}

		return mappingIds.stream().map(mappingService::retrieve)
				.filter(mappingModel -> !mappingModel.getArtifactModelId().equals(collection.getArtifactModelId()))
				.collect(Collectors.toList());
	}

	/**
	 * The suggestion is stored through the mapping service before it is returned, so the id the
	 * caller records refers to a saved mapping.
	 */
	private ArtifactAndModelMapping createMapping(RepositoryCollection collection, String artifactModelId,
			MappingDirection direction) {
		ArtifactAndModelMapping mapping = entityMappingModelSuggestionService.createMappingSuggestion(collection,
				artifactModelId, direction);
		mappingService.create(mapping);
		return mapping;
	}
}
