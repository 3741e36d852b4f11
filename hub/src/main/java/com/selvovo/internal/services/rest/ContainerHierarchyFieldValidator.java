/*
 * Decides whether the hierarchy fields of a container integration's collections are mapped
 * consistently. isHieararchyFieldMappingValid takes the first left and right collection. In each
 * artifact schema it looks for a ContainerLink field whose target-attribute-value constraint
 * accepts the type of the collection's exemplar partition. Only when both sides have such a field
 * does it follow each collection's from-model and to-model mappings to the model field the parent
 * field is tied to. The check passes only if both sides reach equal model fields. Integrations
 * without collections on each side, or with no container-typed side, pass unchanged.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ContainerHierarchyFieldValidator {

	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final CollectionPartitionService collectionPartitionService;
	private final ArtifactModelService artifactModelService;

	@Inject
	ContainerHierarchyFieldValidator(RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			RepositoryCollectionArtifactAndModelMappingService mappingModelService,
			CollectionPartitionService collectionPartitionService, ArtifactModelService artifactModelService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.mappingModelService = mappingModelService;
		this.collectionPartitionService = collectionPartitionService;
		this.artifactModelService = artifactModelService;
	}

	/*
	 * If one collection does not have a hierarchy (return true), or if one collection has no hierarchy field (return true). Return true if both collections have hierarchy field mapped.
	 */
	public boolean isHieararchyFieldMappingValid(Integration integration) {
		// hierarchy mapping is only validated for container integration
		if (hasNoCollections(integration) || !isContainerToContainerIntegration(integration)) {
			// Nothing to compare here: a side with no collection, or no side whose collection type
			// includes CONTAINER, means the mapping is accepted.
			return true;
		}
		// Only the first collection id on each side is examined; any further ids are ignored by
		// this check.
		RepositoryCollection leftCollection = repositoryCollectionService.retrieve(integration.getLeftCollectionIds()
				.get(0));
		RepositoryCollection rightCollection = repositoryCollectionService.retrieve(integration.getRightCollectionIds()
				.get(0));

		Optional<Field<ContainerLink>> leftCollectionHierarchyField = getHierarchyField(leftCollection);

		Optional<Field<ContainerLink>> rightCollectionHierarchyField = getHierarchyField(rightCollection);

		// A side without a hierarchy field makes the check pass; the || short-circuit ensures
		// get() is only called when both Optionals are present.
		return !leftCollectionHierarchyField.isPresent() || !rightCollectionHierarchyField.isPresent()
				|| bothHaveHierarchyFieldMapped(leftCollection, leftCollectionHierarchyField.get(), rightCollection,
						rightCollectionHierarchyField.get());
	}

	private boolean isContainerToContainerIntegration(Integration integration) {

		// True when either side's collection type includes CONTAINER, so one container-typed side
		// is enough to trigger validation.
		return collectionTypeIncludesContainer(integration.getIntegrationStyle().getConstraints()
				.getLeftCollectionType())
				|| collectionTypeIncludesContainer(integration.getIntegrationStyle().getConstraints()
						.getRightCollectionType());
	}

	private boolean collectionTypeIncludesContainer(CollectionType collectionType) {
		return collectionType.getIncludedRepositoryCollectionTypes().contains(RepositoryCollectionType.CONTAINER);
	}

	private boolean hasNoCollections(Integration integration) {

		return integration.getLeftCollectionIds().isEmpty() || integration.getRightCollectionIds().isEmpty();
	}

	private Optional<Field<ContainerLink>> getHierarchyField(RepositoryCollection collection) {

		Schema schema = repositoryCollectionSchemaService.getArtifactSchema(collection);
		// Keeps only ContainerLink fields that carry a TARGET_ATTRIBUTE_VALUE constraint accepting
		// this collection's own type; when several qualify, findAny returns one of them.
		return FieldIterable.from(schema).type(ContainerLink.class).fields().stream().filter(field -> {
			FieldConstraints constraints = field.getConstraints();
			if (constraints.hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
				return linkConstraintTypeMatchesCollectionType(collection, field);
			}
			return false;
		}).findAny();
	}

	private boolean linkConstraintTypeMatchesCollectionType(RepositoryCollection collection,
			Field<ContainerLink> field) {

		// The cast requires the TARGET_ATTRIBUTE_VALUE configuration to be a
		// LinkRequiresAttributeValue, and the exemplar attribute below to be a ValueWithLabel.
		LinkRequiresAttributeValue containerTypeConstraint = (LinkRequiresAttributeValue) field.getConstraints()
				.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE);

		// The collection's type comes from its exemplar partition, read through the constraint's
		// field template; with constraint values {X, Y} and an exemplar type id Y the field
		// qualifies, with Z it does not.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);

		ValueWithLabel type = (ValueWithLabel) exemplarPartition.getAttributeChecked(containerTypeConstraint
				.getFieldTemplate());
		return containerTypeConstraint.getValues().contains(type.getId());
	}

	/*
	 * Test if both collections have hierarchy field mapped and mapped to same model field.
	 */
	private boolean bothHaveHierarchyFieldMapped(RepositoryCollection leftCollection,
			Field<ContainerLink> leftParentField, RepositoryCollection rightCollection,
			Field<ContainerLink> rightParentField) {
		Optional<Field<?>> leftCollectionParentFieldMapped = getMappedParentField(leftCollection, leftParentField);
		Optional<Field<?>> rightCollectionParentFieldMapped = getMappedParentField(rightCollection, rightParentField);

		// A side whose parent field is not mapped fails the check, as do two mapped fields that
		// resolve to different model fields.
		return leftCollectionParentFieldMapped.isPresent() && rightCollectionParentFieldMapped.isPresent()
				&& leftCollectionParentFieldMapped.get().equals(rightCollectionParentFieldMapped.get());
	}

	/*
	 * Find the mapping from parent field with collection schema and model.
	 */
	private Optional<Field<?>> getMappedParentField(RepositoryCollection collection, Field<ContainerLink> parentField) {
		// The parent field must be tied to the model in both directions, so both the from-model
		// and the to-model mapping are required.
		Optional<ArtifactAndModelMapping> fromModel = mappingModelService.getMappingFromModel(collection);

		Optional<ArtifactAndModelMapping> toModel = mappingModelService.getMappingToModel(collection);

		Schema collectionSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
		if (fromModel.isPresent() && toModel.isPresent()) {

			// For the from-model mapping the parent field is sought among each field mapping's
			// first target, for the to-model mapping among each first source.
			Optional<FieldMapping> fromModelMapping = getFieldMappingModel(fromModel, Mapping::getTargets,
					collectionSchema, parentField);

			Optional<FieldMapping> toModelMapping = getFieldMappingModel(toModel, FieldMapping::getSources,
					collectionSchema, parentField);

			// The model is taken from the to-model mapping and used to resolve the descriptors of
			// both mappings.
			ArtifactModel model = artifactModelService.retrieve(toModel.get().getArtifactModelId());
			if (mappedToSameModelField(fromModelMapping, toModelMapping, model)) {
				// Returns the model field the parent field is mapped from; map(f -> f) only widens
				// Optional<Field<T>> to Optional<Field<?>>.
				return resolveField(fromModelMapping.get().getSources().get(0), model).map(f -> f);
			} else {
				return Optional.empty();
			}
		} else {
			return Optional.empty();
		}
	}

	private Optional<FieldMapping> getFieldMappingModel(Optional<ArtifactAndModelMapping> artifactEntityMappingMode,
			Function<FieldMapping, List<FieldDescriptor<?>>> getField, Schema collectionSchema,
			Field<?> parentContainerLinkField) {
		// Precondition: the caller has checked that the Optional is present, and each mapping's
		// selected descriptor list must be non-empty because get(0) is taken; the first matching
		// field mapping is returned.
		return artifactEntityMappingMode
				.get()
				.getArtifactMappings()
				.getFieldMappings()
				.stream()
				.filter(
						modelMapping -> isParentModelMapping(getField.apply(modelMapping).get(0), parentContainerLinkField,
								collectionSchema)).findFirst();
	}

	private boolean mappedToSameModelField(Optional<FieldMapping> fromModelMapping, Optional<FieldMapping> toModelMapping,
			ArtifactModel model) {
		// Compares the resolved model fields as Optionals; if neither descriptor resolves, both
		// are empty and equal, yet getMappedParentField still yields empty because it resolves the
		// same source again.
		return ((fromModelMapping.isPresent() && toModelMapping.isPresent()) && (resolveField(
				fromModelMapping.get().getSources().get(0), model).equals(resolveField(toModelMapping.get().getTargets()
				.get(0), model))));
	}

	private <T> Optional<Field<T>> resolveField(FieldDescriptor<T> fieldDescriptor, ArtifactModel model) {
		// Resolves against the model's artifact schema, whereas isParentModelMapping resolves
		// against the collection schema.
		return fieldDescriptor.resolveWithin(model.getArtifactSchemaModel().getSchema());
	}

	private boolean isParentModelMapping(FieldDescriptor<?> fieldDescriptor, Field<?> collectionParentField,
			Schema collectionSchema) {
		// A descriptor that does not resolve in the collection schema counts as not matching the
		// parent field.
		return fieldDescriptor.resolveWithin(collectionSchema).map(field -> collectionParentField.equals(field))
				.orElse(false);
	}

}
