/*
 * Manages the collection partitions attached to an artifact joint while the joint is created,
 * updated or previewed. Incoming REST partitions without an id are built into service partitions
 * through the model converter and then created. Partitions with an id must already exist. Ids held
 * by the stored joint but missing from the request are deleted. The preview path plans the same
 * deletes and creates but defers them into a consequence step, and it writes the new ids onto the
 * REST partitions right away. A link field's target-attribute-value constraint, when present,
 * filters the partition type options offered and rejects partitions whose attribute value is not
 * allowed.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.internal.services.rest.CollectionPartitionsProvider;
import com.selvovo.internal.services.rest.RepositoryCollectionController;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.internal.services.rest.converters.FieldDescriptorConverter;
import com.selvovo.services.rest.model.RestArtifactJoint;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointCollectionPartitionController {

	private final ArtifactJointService artifactJointService;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionModelConverter collectionPartitionModelConverter;
	private final RepositoryCollectionController repositoryCollectionController;
	private final CollectionPartitionsProvider collectionPartitionsProvider;
	private final FieldDescriptorConverter fieldDescriptorConverter;

	@Inject
	ArtifactJointCollectionPartitionController(ArtifactJointService artifactJointService,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionModelConverter collectionPartitionModelConverter,
			RepositoryCollectionController repositoryCollectionController,
			CollectionPartitionsProvider collectionPartitionsProvider,
			FieldDescriptorConverter fieldDescriptorConverter) {
		this.artifactJointService = artifactJointService;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionModelConverter = collectionPartitionModelConverter;
		this.repositoryCollectionController = repositoryCollectionController;
		this.collectionPartitionsProvider = collectionPartitionsProvider;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
	}

	/**
	 * Starts from a prototype partition derived from the joint's current partitions and
	 * repository. It lists every artifact-type and container-type option the provider offers for
	 * that prototype and drops options that break the field's constraint. Each option's id is
	 * cleared before conversion, so it comes out as a not-yet-created partition with no option
	 * lists.
	 */
	List<RestCollectionPartition> listCollectionPartitionTypeOptions(RestArtifactJoint restArtifactJoint,
			Schema artifactSchema) {
		CollectionPartition prototypePartition = repositoryCollectionController
				.getPrototypePartition(restArtifactJoint.getCollectionPartitions(),
						restArtifactJoint.getRepositoryId())
				.create();

		Predicate<CollectionPartition> isValidOption = createIsValidTypeOptionPredicate(restArtifactJoint,
				artifactSchema);

		return getAllCollectionPartitionTypeOptions(prototypePartition).filter(isValidOption)
				.map(cp -> cp.copy().id(null)).map(cp -> collectionPartitionModelConverter
						.toRestCollectionPartition(cp, OptionsStrategy.withoutOptions()))
				.collect(Collectors.toList());
	}

	/**
	 * Deletion runs before creation. Each partition without an id is built, created, and given the
	 * new id on the same REST object. A partition with an id is only checked to exist. The
	 * returned joint keeps the request's id, repository id and field descriptor.
	 */
	RestArtifactJoint processNewAndRemovedPartitions(RestArtifactJoint restArtifactJoint) {
		// Delete removed partitions
		deleteRemovedPartitions(restArtifactJoint);

		// Create (or ensure) new partitions
		ArtifactRepositoryHandle repositoryHandle = artifactRepositoryRegistry
				.retrieveById(restArtifactJoint.getRepositoryId()).toHandle();

		// The resolved list keeps request order and holds the same REST objects, now mutated, so
		// the caller's original list also sees the new ids.
		List<RestCollectionPartition> resolvedPartitions = restArtifactJoint.getCollectionPartitions().stream()
				.map(p -> ensurePartitionCreated(repositoryHandle, p)).collect(Collectors.toList());

		return new RestArtifactJoint(restArtifactJoint.getId(), restArtifactJoint.getRepositoryId(),
				restArtifactJoint.getFieldDescriptor(), resolvedPartitions);
	}

	/**
	 * Plans the same deletes and creates as processNewAndRemovedPartitions, but the service is
	 * only written when the returned step's action runs.
	 */
	ConfigurationConsequenceService.ConfigurationConsequenceStep processArtifactJointAndComputePartitionsConsequenceStep(
			RestArtifactJoint restArtifactJoint) {
		ArtifactRepositoryHandle repositoryHandle = artifactRepositoryRegistry
				.retrieveById(restArtifactJoint.getRepositoryId()).toHandle();

		// Get partition Ids to delete.
		List<String> partitionIdsToDelete = getPartitionIdsToDelete(restArtifactJoint);

		// Convert new partitions to create, updating RestArtifactJoint to
		// services partitions
		List<CollectionPartition> partitionsToCreate = new ArrayList<>();
		// New partitions are built now and their ids are written back at once, so the request
		// carries an id for every partition when it is converted afterwards.
		for (RestCollectionPartition restPartition : restArtifactJoint.getCollectionPartitions()) {
			if (restPartition.getId() == null) {
				CollectionPartition partition = toServicePartition(repositoryHandle, restPartition);
				partitionsToCreate.add(partition);
				restPartition.setId(partition.getId());
			}
		}

		// The step has no entity and EntityAction.NONE. Its action deletes removed partitions
		// before creating new ones, using the two lists captured when the step was built.
		return new ConfigurationConsequenceService.ConfigurationConsequenceStep(Optional.empty(), EntityAction.NONE,
				() -> {
					partitionIdsToDelete.forEach(collectionPartitionService::delete);
					partitionsToCreate.forEach(collectionPartitionService::create);
				});
	}

	/**
	 * Checks only run when the joint's field resolves in the schema and carries a
	 * target-attribute-value constraint; otherwise the method returns without validating anything.
	 */
	void validatePartitionsValidForField(ArtifactJoint artifactJoint, List<RestCollectionPartition> restPartitions,
			Schema artifactSchema) {
		getLinkRequiresAttributeValueConstraint(artifactJoint.getFieldDescriptor(), artifactSchema)
				.ifPresent(c -> validateArtifactJointSatisfiesConstraint(artifactJoint, restPartitions, c));
	}

	/**
	 * While no field descriptor is chosen, every option passes. Once one is chosen, it is resolved
	 * by identity against the schema and its constraint, if any, decides each option.
	 */
	private Predicate<CollectionPartition> createIsValidTypeOptionPredicate(RestArtifactJoint restArtifactJoint,
			Schema artifactSchema) {
		if (restArtifactJoint.getFieldDescriptor() == null) {
			return cp -> true;
		}

		FieldDescriptor<?> fieldDescriptor = fieldDescriptorConverter
				.toServiceModelFieldDescriptorByIdentity(restArtifactJoint.getFieldDescriptor(), artifactSchema);

		Optional<LinkRequiresAttributeValue> constraint = getLinkRequiresAttributeValueConstraint(fieldDescriptor,
				artifactSchema);

		// The constraint is looked up once here rather than for each option tested.
		return cp -> constraint.isPresent() ? partitionMatchesConstraint(cp, constraint.get()) : true;
	}

	private Stream<CollectionPartition> getAllCollectionPartitionTypeOptions(CollectionPartition prototypePartition) {
		return Streams.concat(
				collectionPartitionsProvider.listCollectionPartitionArtifactTypeOptions(prototypePartition).stream(),
				collectionPartitionsProvider.listCollectionPartitionContainerTypeOptions(prototypePartition)
						.stream());
	}

	/**
	 * Empty when the field descriptor does not resolve within the schema or when the resolved
	 * field has neither target-attribute-value constraint.
	 */
	private Optional<LinkRequiresAttributeValue> getLinkRequiresAttributeValueConstraint(
			FieldDescriptor<?> fieldDescriptor, Schema artifactSchema) {
		return fieldDescriptor.resolveWithin(artifactSchema).flatMap(this::getLinkRequiresAttributeValueConstraint);
	}

	private void validateArtifactJointSatisfiesConstraint(ArtifactJoint artifactJoint,
			List<RestCollectionPartition> restPartitions, LinkRequiresAttributeValue constraint) {
		// Every REST partition must carry an id by now; in the shown flows an earlier step has
		// already set one. A null id makes checkNotNull throw, and the NotFoundException catch
		// does not handle that.
		List<CollectionPartition> collectionPartitions = retrieveAndCreateMissingCollectionPartitions(restPartitions,
				artifactJoint.getRepositoryHandle());
		List<CollectionPartition> invalidPartitions = collectionPartitions.stream()
				.filter(cp -> !partitionMatchesConstraint(cp, constraint)).collect(Collectors.toList());

		if (!invalidPartitions.isEmpty()) {
			// The field's label is taken from the first invalid partition's schema. Any partition
			// that reaches this list has the field, because partitionMatchesConstraint returns
			// true when the field is absent.
			Field<?> constraintField = invalidPartitions.get(0).getSchema()
					.getFieldChecked(constraint.getFieldTemplate());
			// A missing value shows as an empty entry. For example, two invalid partitions where
			// the second has no value give the first value's log identity followed by ", ".
			String invalidValuesString = invalidPartitions.stream()
					.map(cp -> (ValueWithLabel) cp.getAttribute(constraint.getFieldTemplate()))
					.map(v -> v == null ? "" : v.logIdentity()).collect(Collectors.joining(", "));
			throw ValidationStatus.builder()
					.add("The values for \"{0}\" are invalid: \"{1}\".", constraintField.logIdentity(),
							invalidValuesString)
					.toException();
		}
	}

	private List<CollectionPartition> retrieveAndCreateMissingCollectionPartitions(
			List<RestCollectionPartition> restPartitions, ArtifactRepositoryHandle repositoryHandle) {
		List<CollectionPartition> partitions = new ArrayList<>();
		for (RestCollectionPartition restPartition : restPartitions) {
			CollectionPartition partition;
			try {
				// A partition that is not found is rebuilt from the request through the converter
				// so it can still be checked. No collectionPartitionService.create call is made
				// here.
				partition = collectionPartitionService
						.retrieve(Preconditions.checkNotNull(restPartition.getId()));
			} catch (NotFoundException e) {
				CollectionPartitionBuilder collectionPartitionBuilder = collectionPartitionService
						.newCollectionPartitionBuilder(repositoryHandle);
				collectionPartitionModelConverter.marshalToArtifactsCollectionPartition(restPartition,
						collectionPartitionBuilder, collectionPartitionService);
				partition = collectionPartitionBuilder.create();
			}

			partitions.add(partition);
		}
		return partitions;
	}

	private boolean partitionMatchesConstraint(CollectionPartition partition,
			LinkRequiresAttributeValue constraint) {
		if (!partition.getSchema().hasField(constraint.getFieldTemplate())) {
			// Constraint applies to a different type
			return true;
		}

		// Matching compares the attribute value's id with the allowed values. With allowed values
		// {a, b}, a value id of a gives true, an id of c gives false, and no value at all gives
		// false.
		return Optional.ofNullable((ValueWithLabel) partition.getAttribute(constraint.getFieldTemplate()))
				.map(ValueWithLabel::getId).map(constraint.getValues()::contains).orElse(false);
	}

	/**
	 * The artifact-link constraint is checked before the container-link one, so if a field had
	 * both, only the artifact-link configuration would be returned.
	 */
	private Optional<LinkRequiresAttributeValue> getLinkRequiresAttributeValueConstraint(Field<?> field) {
		if (field.getConstraints().hasConstraint(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
			return Optional.<LinkRequiresAttributeValue>of((LinkRequiresAttributeValue) field.getConstraints()
					.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));

		}

		if (field.getConstraints().hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)) {
			return Optional.<LinkRequiresAttributeValue>of((LinkRequiresAttributeValue) field.getConstraints()
					.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));
		}

		return Optional.empty();
	}

	private void deleteRemovedPartitions(RestArtifactJoint restArtifactJoint) {
		getPartitionIdsToDelete(restArtifactJoint).forEach(collectionPartitionService::delete);
	}

	/**
	 * A joint without an id has nothing stored, so the result is empty. For an existing joint,
	 * every stored id missing from the request is listed. For example, stored [p1, p2, p3] against
	 * a request of [p1, a new partition with a null id] gives [p2, p3].
	 */
	private List<String> getPartitionIdsToDelete(RestArtifactJoint restArtifactJoint) {
		if (restArtifactJoint.getId() != null) {

			Set<String> retainedPartitionIds = restArtifactJoint.getCollectionPartitions().stream()
					.map(RestCollectionPartition::getId).collect(Collectors.toSet());

			return artifactJointService.retrieve(restArtifactJoint.getId()).getCollectionPartitionIds().stream()
					.filter(Predicates.not(retainedPartitionIds::contains)).collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	private RestCollectionPartition ensurePartitionCreated(ArtifactRepositoryHandle repositoryHandle,
			RestCollectionPartition restPartition) {
		// A partition that already has an id is returned unchanged after the existence check, so
		// this path never updates its attributes.
		if (restPartition.getId() != null) {
			// Just check to make sure partition exists
			ensureCollectionPartitionAlreadyExists(restPartition);
			return restPartition;
		}
		CollectionPartition partition = toServicePartition(repositoryHandle, restPartition);
		collectionPartitionService.create(partition);
		restPartition.setId(partition.getId());
		return restPartition;
	}

	private CollectionPartition toServicePartition(ArtifactRepositoryHandle repositoryHandle,
			RestCollectionPartition restPartition) {
		CollectionPartitionBuilder builder = collectionPartitionService.newCollectionPartitionBuilder(repositoryHandle);
		collectionPartitionModelConverter.marshalToArtifactsCollectionPartition(restPartition, builder,
				collectionPartitionService);
		return builder.create();
	}

	/**
	 * Relies on retrieve failing for an unknown id; the retrieved partition itself is discarded.
	 */
	private void ensureCollectionPartitionAlreadyExists(RestCollectionPartition restPartition) {
		collectionPartitionService.retrieve(Preconditions.checkNotNull(restPartition.getId()));
	}

}
