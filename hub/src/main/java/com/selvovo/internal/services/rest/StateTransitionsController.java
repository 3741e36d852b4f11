/*
 * Creates and updates the state transition configurations of a repository collection. Each call
 * first resolves the schema of the collection's artifact model. It then finds the collection's
 * model mapping, or creates one, and converts the REST form into a service configuration against
 * that schema and the collection's repository handle. Validation then combines the configuration's
 * own checks with a check that none of its model fields is already used by another configuration
 * in the same mapping. Only create also stores a copy of the mapping that carries the new
 * configuration's id.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationService;
import com.selvovo.internal.services.rest.converters.StateTransitionConfigurationConverter;
import com.selvovo.services.rest.model.RestStateTransitionConfiguration;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Collection;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class StateTransitionsController {

	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactModelService artifactModelService;
	private final RepositoryCollectionModelMappingService modelMappingService;
	private final StateTransitionConfigurationService stateTransitionModelService;
	/**
	 * Converts between the REST form and the service form, both ways.
	 */
	private final StateTransitionConfigurationConverter stateTransitionModelConverter;

	@Inject
	StateTransitionsController(
			RepositoryCollectionService repositoryCollectionService,
			ArtifactModelService artifactModelService,
			RepositoryCollectionModelMappingService repositoryCollectionModelMappingService,
			StateTransitionConfigurationService stateTransitionModelService,
			StateTransitionConfigurationConverter stateTransitionModelConverter) {
		// Every dependency is checked here, so a missing one fails when the bean is built rather
		// than on the first request.
		this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
		this.artifactModelService = checkNotNull(artifactModelService);
		this.modelMappingService = checkNotNull(repositoryCollectionModelMappingService);
		this.stateTransitionModelService = checkNotNull(stateTransitionModelService);
		this.stateTransitionModelConverter = checkNotNull(stateTransitionModelConverter);
	}

	public RestStateTransitionConfiguration create(String collectionId,
			RestStateTransitionConfiguration restStateTransition) {
		// The schema is resolved before the mapping, so a collection without a model is rejected
		// before any mapping is created for it.
		Schema modelSchema = getArtifactModelSchema(collectionId);
		RepositoryCollectionModelMapping modelMapping = retrieveOrCreateModelMapping(collectionId);
		StateTransitionConfiguration stateTransition = stateTransitionModelConverter.toService(restStateTransition,
				modelSchema, getRepositoryHandle(collectionId));
		// This throws before anything about the configuration is saved. A mapping that was just
		// created by retrieveOrCreateModelMapping stays saved even when validation fails.
		validateStateTransition(stateTransition, modelMapping);

		stateTransitionModelService.create(stateTransition);
		// The mapping copy is saved only after the configuration itself has been created, so the
		// id it records belongs to a stored configuration.
		modelMappingService.update(modelMapping.copy()
				.stateTransitionConfigurationId(stateTransition.getId()).create());

		return stateTransitionModelConverter.toRest(stateTransition);
	}

	/**
	 * Looks the collection up again on each call and reads the handle from it, so the handle
	 * matches the collection's current record.
	 */
	private ArtifactRepositoryHandle getRepositoryHandle(String collectionId) {
		return repositoryCollectionService.retrieve(collectionId).getRepositoryHandle();
	}

	/**
	 * Follows the same steps as create but leaves the mapping unchanged. The configuration's own
	 * id is skipped in the uniqueness check, so it may keep the fields it already had.
	 */
	public RestStateTransitionConfiguration update(String collectionId,
			RestStateTransitionConfiguration restStateTransition) {
		Schema modelSchema = getArtifactModelSchema(collectionId);
		RepositoryCollectionModelMapping modelMapping = retrieveOrCreateModelMapping(collectionId);
		StateTransitionConfiguration stateTransition = stateTransitionModelConverter.toService(restStateTransition,
				modelSchema, getRepositoryHandle(collectionId));
		validateStateTransition(stateTransition, modelMapping);

		stateTransitionModelService.update(stateTransition);

		return stateTransitionModelConverter.toRest(stateTransition);
	}

	private Schema getArtifactModelSchema(String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		// Rejects the request with a web service precondition error when the collection has no
		// model; the checkNotNull that follows only repeats the guard.
		WebServicePreconditions.validateNotNull(collection.getArtifactModelId(), "Collection must have a Model set.");
		ArtifactModel artifactModel = artifactModelService.retrieve(checkNotNull(collection.getArtifactModelId()));
		return artifactModel.getArtifactSchemaModel().getSchema();
	}

	/**
	 * Returns the existing mapping when there is one. Otherwise it saves a new empty mapping and
	 * then a copy of the collection that points to it, so later calls find the same mapping.
	 * Saving in that order means the collection never refers to an unsaved mapping.
	 */
	private RepositoryCollectionModelMapping retrieveOrCreateModelMapping(String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		Optional<RepositoryCollectionModelMapping> existingMapping = modelMappingService.getModelMapping(collection);

		if (existingMapping.isPresent()) {
			return existingMapping.get();
		}

		RepositoryCollectionModelMapping modelMapping = RepositoryCollectionModelMapping.builder().create();
		modelMappingService.create(modelMapping);
		repositoryCollectionService.update(collection.copy()
				.modelMappingId(modelMapping.getId()).create());

		return modelMapping;
	}

	private void validateStateTransition(StateTransitionConfiguration stateTransition,
			RepositoryCollectionModelMapping modelMapping) {
		ValidationStatus status = stateTransition.validate();
		// The errors from both checks are merged, so one exception reports all of them together
		// instead of only the first.
		status.merge(validateUniqueConfigurationFields(stateTransition, modelMapping));
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	private ValidationStatus validateUniqueConfigurationFields(StateTransitionConfiguration stateTransition,
			RepositoryCollectionModelMapping modelMapping) {
		ValidationStatusBuilder status = ValidationStatus.builder();
		// Loads every other configuration in the mapping and adds one error for each of its fields
		// that also appears in this configuration. For example, if another configuration uses {x,
		// y} and this one uses {y, z}, only y is reported. If two other configurations both use y,
		// y is reported twice. On create, the new id is not in the list yet, so nothing is
		// skipped.
		modelMapping.getStateTransitionConfigurationIds().stream()
				.filter(id -> (!id.equals(stateTransition.getId())))
				.map(stateTransitionModelService::retrieve)
				.map(StateTransitionConfiguration::getModelFields)
				.flatMap(Collection::stream)
				.filter(stateTransition.getModelFields()::contains)
				.forEach(duplicateField -> {
					status.add("Selected model field \"{0}\" is already used in a state transition",
							duplicateField.getLabel());
				});
		return status.create();
	}
}
