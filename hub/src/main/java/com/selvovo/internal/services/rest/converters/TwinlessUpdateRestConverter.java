/*
 * Converts a twinless update between its service object and REST model for one target collection.
 * Both directions first retrieve that collection, read the schema of a working copy of its
 * artifact model, and convert every constant value mapping against that schema. The comment goes
 * through TwinlessUpdateCommentConverter, and the three boolean flags are copied by position. A
 * target collection without an artifact model makes both directions fail in
 * getArtifactModelSchema.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.services.rest.model.RestConstantValueMapping;
import com.selvovo.services.rest.model.RestTwinlessUpdate;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateRestConverter {

	private final ConstantValueMappingConverter constantValueMappingModelConverter;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactModelService artifactModelService;
	private final TwinlessUpdateCommentConverter twinlessUpdateCommentConverter;

	@Inject
	TwinlessUpdateRestConverter(ConstantValueMappingConverter constantValueMappingModelConverter,
			RepositoryCollectionService repositoryCollectionService, ArtifactModelService artifactModelService,
			TwinlessUpdateCommentConverter twinlessUpdateCommentConverter) {
		this.constantValueMappingModelConverter = constantValueMappingModelConverter;
		this.repositoryCollectionService = repositoryCollectionService;
		this.artifactModelService = artifactModelService;
		this.twinlessUpdateCommentConverter = twinlessUpdateCommentConverter;
	}

	@Nullable
	public RestTwinlessUpdate toRest(Optional<TwinlessUpdate> twinlessUpdate, String targetCollectionId) {
		// Only a present update triggers the collection and model lookups; an empty one returns
		// null without calling any service.
		if (twinlessUpdate.isPresent()) {
			RepositoryCollection targetCollection = repositoryCollectionService.retrieve(targetCollectionId);
			Schema modelSchema = getArtifactModelSchema(targetCollection);

			// The constructor takes mappings, comment, out-of-routing flag, out-of-filter flag and
			// mark-all-fields flag in that order, so swapping two of the boolean arguments still
			// compiles but swaps their meanings.
			return new RestTwinlessUpdate(toRestConstantMappings(twinlessUpdate.get().getConstantMappings(), modelSchema),
					twinlessUpdateCommentConverter.toRest(twinlessUpdate.get().getComment()),
					twinlessUpdate.get().shouldTriggerWhenOutOfRouting(), twinlessUpdate.get().shouldTriggerWhenOutOfFilter(),
					twinlessUpdate.get().markAllFieldsAsChangedOnReentry());
		}
		return null;
	}

	public Optional<TwinlessUpdate> toService(@Nullable RestTwinlessUpdate restTwinlessUpdate, String targetCollectionId) {
		// A null REST update maps to an empty Optional before any lookup, so the target collection
		// is not retrieved in that case.
		if (restTwinlessUpdate == null) {
			return Optional.empty();
		}
		RepositoryCollection targetCollection = repositoryCollectionService.retrieve(targetCollectionId);
		Schema modelSchema = getArtifactModelSchema(targetCollection);
		// The target collection's repository handle is passed on so each mapping is converted
		// against that repository.
		return Optional.of(new TwinlessUpdate(
				toServiceConstantMappings(restTwinlessUpdate.getConstantMappings(), modelSchema,
						targetCollection.getRepositoryHandle()),
				twinlessUpdateCommentConverter.toService(restTwinlessUpdate.getComment()),
				restTwinlessUpdate.shouldTriggerWhenOutOfSearch(), restTwinlessUpdate.shouldTriggerWhenOutOfFilter(),
				restTwinlessUpdate.shouldMarkAllFieldsAsChangedOnReentry()));
	}

	private List<RestConstantValueMapping> toRestConstantMappings(List<ConstantValueMapping> constantMappings,
			Schema modelSchema) {
		return constantMappings.stream()
				.map(constantMapping -> constantValueMappingModelConverter.toRestConstantValueMappingModel(modelSchema,
						constantMapping))
				.collect(Collectors.toList());
	}

	private List<ConstantValueMapping> toServiceConstantMappings(List<RestConstantValueMapping> restConstantMappings,
			Schema modelSchema, ArtifactRepositoryHandle repositoryHandle) {

		// Each REST mapping is converted in STRICT validation mode as an artifact field; mappings
		// for which the converter returns an empty Optional are dropped by flatMap, so the result
		// can be shorter than the input.
		return restConstantMappings.stream()
				.map(constantMapping -> constantValueMappingModelConverter.toConstantValueMappingModel(constantMapping,
						modelSchema, InvertibleArtifactAndModelMappingConverter.ValidationMode.STRICT, repositoryHandle,
						FieldDescriptor.Origin.EntityType.ARTIFACT))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	/**
	 * validateNotNull rejects a collection whose artifact model id is null with the message shown;
	 * otherwise the model is loaded and its schema read from a fresh working copy.
	 */
	private Schema getArtifactModelSchema(RepositoryCollection collection) {
		return artifactModelService.retrieve(WebServicePreconditions.validateNotNull(collection.getArtifactModelId(),
				"Target collection must have a model.")).createWorkingCopy().getSchema();
	}

}
