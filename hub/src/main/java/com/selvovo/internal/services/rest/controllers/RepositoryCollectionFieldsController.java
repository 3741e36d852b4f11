/*
 * Enables synchronization of a standard field for a repository collection. It first makes sure the
 * collection's artifact model has the field, then adds one-to-one field mappings between the
 * repository field and the model field, one in the to-model mapping and one in the from-model
 * mapping. The collection's artifact model id selects the model, and also selects which of the
 * collection's mapping ids belongs to that model. A mapping is added only when its target field is
 * writable and a value transformation is registered for the pair. Each one is stored by updating a
 * copy of the mapping with the extended field-mapping list.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Utility class to support operations completed jointly on fields, artifact and entity models and mappings.
 */
@Component
public class RepositoryCollectionFieldsController {

	private final ArtifactModelService artifactModelService;
	private final ArtifactAndModelMappingService artifactEntityMappingModelService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final ValueTransformationRegistry valueTransformationRegistry;
	private final LabelProvider labelProvider;
	private final ArtifactModelFieldsController artifactModelFieldsController;
	/**
	 * Decides whether a field needs mappings in both directions or just one, which changes what
	 * counts as already configured.
	 */
	private final IntegrationModelFieldConfigurations integrationModelFieldConfigurations;

	@Inject
	RepositoryCollectionFieldsController(
			ArtifactModelService artifactModelService,
			ArtifactAndModelMappingService artifactAndModelMappingService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			ValueTransformationRegistry valueTransformationRegistry,
			LabelProvider labelProvider,
			ArtifactModelFieldsController artifactModelFieldsController,
			IntegrationModelFieldConfigurations integrationModelFieldConfigurations
		) {
		this.artifactModelService = artifactModelService;
		this.artifactEntityMappingModelService = artifactAndModelMappingService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.valueTransformationRegistry = valueTransformationRegistry;
		this.labelProvider = labelProvider;
		this.artifactModelFieldsController = artifactModelFieldsController;
		this.integrationModelFieldConfigurations = integrationModelFieldConfigurations;
	}

	/**
	 * Throws a validation exception through determineArtifactModel when the collection has no
	 * model. The existence check runs after the field has been added to the model, so its schema
	 * test sees the new field.
	 */
	public void enableFieldSynchronizationConfiguration(StandardField standardField,
			RepositoryCollection collection) {
		ArtifactModel artifactModel = determineArtifactModel(standardField, collection);
		Field<?> field = artifactModelFieldsController
				.addFieldToArtifactModelIfNecessary(standardField, artifactModel);
		if (!artifactModelAndMappingsExist(standardField, collection)) {
			// Each direction is still checked on its own, so an existing to-model mapping is not
			// duplicated when only the from-model one is missing; the to-model side is created
			// first.
			createMappingToModelIfNecessary(collection, artifactModel.getId(), field);
			createMappingFromModelIfNecessary(collection, artifactModel.getId(), field);
		}
	}

	/**
	 * Returns false when the collection has no model id or the model schema lacks the field.
	 * Otherwise, for example, test steps with only a to-model mapping gives true, while comments
	 * with only a to-model mapping gives false, which makes the caller add the missing from-model
	 * mapping.
	 */
	boolean artifactModelAndMappingsExist(StandardField standardField,
			RepositoryCollection collection) {
		String artifactModelId = collection.getArtifactModelId();
		if (artifactModelId == null) {
			return false;
		}

		ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
		Schema schema = artifactModel.getArtifactSchemaModel().getSchema();
		if (schema.hasField(standardField)) {
			// retrieveMapping throws a validation exception if none of the collection's mapping
			// ids belongs to this model, so this check can fail rather than return false.
			boolean toModelMappingExists = fieldToFieldMappingExists(
					standardField,
					retrieveMapping(collection.getMappingToModelIds(), artifactModelId));

			boolean fromModelMappingExists = fieldToFieldMappingExists(
					standardField,
					retrieveMapping(collection.getMappingFromModelIds(), artifactModelId));

			if (integrationModelFieldConfigurations.requiresBidirectionalMapping(standardField)) {
				return toModelMappingExists && fromModelMappingExists;
			}
			else {
				return toModelMappingExists || fromModelMappingExists;
			}
		}
		return false;
	}

	/**
	 * Fails with a validation exception naming the field label and the collection label when the
	 * collection is not associated with a model.
	 */
	public ArtifactModel determineArtifactModel(StandardField standardField,
			RepositoryCollection collection) {
		String artifactModelId = collection.getArtifactModelId();
		if (artifactModelId == null) {
			throw ValidationStatus.builder()
					.add("Could not add {0} field to model. Collection {1} is not associated with a model.",
							standardField.getLabel(),
							labelProvider.getLabel(collection))
					.toException();
		}
		return artifactModelService.retrieve(artifactModelId);
	}

	/**
	 * Streams are lazy and findFirst short-circuits, so mappings are retrieved in id order only
	 * until the first one whose artifact model id matches. An empty id list or no match throws a
	 * validation exception.
	 */
	private ArtifactAndModelMapping retrieveMapping(List<String> ids, String artifactModelId) {
		return ids
				.stream()
				.map(id -> artifactEntityMappingModelService.retrieve(id))
				.filter(m -> artifactModelId.equals(m.getArtifactModelId()))
				.findFirst()
				.orElseThrow(
						() -> ValidationStatus
								.builder()
								.add("Could not create field mapping. Mapping could not be found.").toException());
	}

	/**
	 * True when any field mapping is accepted by the one-to-one predicate for a descriptor of this
	 * standard field; mappings for other fields or other shapes are ignored.
	 */
	private boolean fieldToFieldMappingExists(StandardField standardField,
			ArtifactAndModelMapping entityMappingModel) {
		return entityMappingModel
				.getArtifactMappings()
				.getFieldMappings()
				.stream()
				.anyMatch(MappingPredicates.isOneToOneFieldMappingMatching(FieldDescriptorPredicates
						.standardField(standardField)));
	}

	/**
	 * In the from-model direction the model field is the source and the repository field is the
	 * target, the reverse of the to-model case.
	 */
	private void createMappingFromModelIfNecessary(RepositoryCollection collection, String artifactModelId,
			Field<?> field) {
		ArtifactAndModelMapping entityMappingModel = retrieveMapping(
				collection.getMappingFromModelIds(),
				artifactModelId);
		// The standard field is taken from the model field's template, which getStandardField
		// requires to be present.
		if (!fieldToFieldMappingExists(getStandardField(field), entityMappingModel)) {
			addFieldMapping(entityMappingModel, field, getRepositoryField(getStandardField(field), collection));
		}
	}

	private void createMappingToModelIfNecessary(RepositoryCollection collection, String artifactModelId,
			Field<?> field) {
		ArtifactAndModelMapping entityMappingModel = retrieveMapping(collection.getMappingToModelIds(),
				artifactModelId);
		if (!fieldToFieldMappingExists(getStandardField(field), entityMappingModel)) {
			addFieldMapping(entityMappingModel, getRepositoryField(getStandardField(field), collection), field);
		}
	}

	/**
	 * Looks the standard field up in the collection's repository schema; the message uses the
	 * field as {0} twice.
	 */
	private Field<?> getRepositoryField(StandardField field, RepositoryCollection collection) {
		Schema repositorySchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
		Field<?> repositoryField = repositorySchema.getField(field);
		if (repositoryField == null) {
			throw ValidationStatus.builder().add(
					"Could not create {0} field mapping. Collection {1} has no {0} field.",
					field.toString(),
					labelProvider.getLabel(collection)).toException();
		}
		return repositoryField;
	}

	/**
	 * Does nothing when the target is not writable. For example, a read-only repository field as
	 * the from-model target leaves only the to-model direction mapped. checkNotNull throws a
	 * NullPointerException when no transformation is registered for the source and target pair.
	 */
	private void addFieldMapping(ArtifactAndModelMapping entityMappingModel, Field<?> sourceField,
			Field<?> targetField) {
		if (isWritable(targetField)) {
			ValueTransformationBuilder<?, ?, ?> builder = Preconditions.checkNotNull(
					this.valueTransformationRegistry.getTransformationBuilder(sourceField, targetField));

			FieldMapping mapping = FieldMapping.create(FieldDescriptor.from(sourceField),
					FieldDescriptor.from(targetField),
					builder.create());
			// Builds a new list of the existing field mappings plus the new one, and stores it
			// through copy() of the mapping rather than changing the retrieved object.
			List<FieldMapping> mappings = new ArrayList<>(entityMappingModel.getArtifactMappings().getFieldMappings());
			mappings.add(mapping);
			artifactEntityMappingModelService.update(entityMappingModel.copy()
					.artifactFieldMappings(mappings).create());
		}
	}

	/**
	 * Attachments count as writable even when the target is read-only; every other field must be
	 * not read-only.
	 */
	private boolean isWritable(Field<?> targetField) {
		return (!targetField.isReadOnly()
				|| FieldPredicates
						.standardField(StandardFields.ATTACHMENTS).accept(targetField));
	}

	/**
	 * Throws a NullPointerException if the field has no template or the template has no standard
	 * field.
	 */
	private StandardField getStandardField(Field<?> field) {
		return Preconditions.checkNotNull(Preconditions.checkNotNull(field.getFieldTemplate()).getStandardField());
	}

}
