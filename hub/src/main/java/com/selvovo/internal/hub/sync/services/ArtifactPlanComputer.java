/*
 * Builds the synchronization plans for one collection pair, one for the source side and one for
 * the target side. Each plan starts from the fields that the conflict resolver picks to propagate.
 * It then adds model fields that the collection's mapping binds to constants, and model fields
 * whose implicit field flow is ALWAYS_WITH_OVERWRITE. Source plans use the context's field flow as
 * given. Target plans use the field flow of the reverse pair and drop fields whose component type
 * is ArtifactLink. A separate entry point builds a target plan after creation from the fields that
 * creation changed.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.services.collection.ArtifactCreationResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(access = AccessLevel.PACKAGE)
class ArtifactPlanComputer {

	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactChangeComputer artifactChangeComputer;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
	private final FieldFlowService fieldFlowService;

	/**
	 * Constants are looked up for the source collection but resolved against the target logical
	 * artifact's schema. Always-overwrite fields are resolved against the context's logical
	 * artifact schema, after filterImplicitFieldFlows is given the target id first and the source
	 * id second.
	 */
	public ArtifactSynchronizationPlan getSourceArtifactPlan(SynchronizationContext synchronizationContext,
			ArtifactChangeFields sourceArtifactChange, LogicalArtifact targetLogicalArtifact,
			LogicalArtifactConflictResolver conflictResolver) {
		// The plan is immutable and each with-call returns a new instance, or the same one when
		// the very same set instance is passed, so the result must be reassigned each time.
		ArtifactSynchronizationPlan sourceArtifactPlan = new ArtifactSynchronizationPlan(sourceArtifactChange,
				conflictResolver.computeSourceFieldsToPropagate());

		// Handle mapped constants
		sourceArtifactPlan = sourceArtifactPlan
				.withLogicalArtifactFieldsMappedToConstantsToPropagate(getModelFieldsMappedToConstants(
						synchronizationContext.getPair().getSourceCollectionId(), targetLogicalArtifact.getSchema()));

		// Handle ALWAYS_WITH_OVERWRITE field flowed fields
		return sourceArtifactPlan.withLogicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate(
				getFieldsWithAlwaysOverwriteFieldFlow(synchronizationContext.getLogicalArtifact().getSchema(),
						fieldFlowService.filterImplicitFieldFlows(synchronizationContext.getPair().getTargetCollectionId(),
								synchronizationContext.getPair().getSourceCollectionId(),
								synchronizationContext.getFieldFlow())));
	}

	public ArtifactSynchronizationPlan getTargetArtifactPlan(SynchronizationContext synchronizationContext,
			ArtifactChangeFields targetArtifactChange, LogicalArtifact targetLogicalArtifact,
			LogicalArtifactConflictResolver conflictResolver, Integration integration) {
		// ArtifactLink-typed fields are removed from the resolver's target fields here and from
		// the always-overwrite fields at the return. They are not removed from the constant-mapped
		// fields.
		Set<Field<?>> targetFieldsToPropagate = filterOutMultiArtifactLinks(conflictResolver.computeTargetFieldsToPropagate());

		ArtifactSynchronizationPlan targetArtifactPlan = new ArtifactSynchronizationPlan(targetArtifactChange,
				targetFieldsToPropagate);

		// Handle mapped constants
		targetArtifactPlan = targetArtifactPlan.withLogicalArtifactFieldsMappedToConstantsToPropagate(
				getModelFieldsMappedToConstants(synchronizationContext.getPair().getTargetCollectionId(),
						targetLogicalArtifact.getSchema()));

		// Handle ALWAYS_WITH_OVERWRITE field flowed fields, using the reverse field flow
		List<FieldFlow> targetFieldFlow = fieldFlowService.filterImplicitFieldFlows(
				synchronizationContext.getPair().getSourceCollectionId(),
				synchronizationContext.getPair().getTargetCollectionId(),
				getReverseFieldFlow(synchronizationContext, targetLogicalArtifact));

		// Resolved against the context's logical artifact schema, not the schema of
		// targetLogicalArtifact, even though the flow comes from the reverse pair.
		Set<Field<?>> fieldsWithAlwaysOverwriteFieldFlow = getFieldsWithAlwaysOverwriteFieldFlow(synchronizationContext
				.getLogicalArtifact().getSchema(), targetFieldFlow);

		return targetArtifactPlan.withLogicalArtifactFieldsWithAlwaysOverwriteFieldFlowToPropagate(filterOutMultiArtifactLinks(fieldsWithAlwaysOverwriteFieldFlow));
	}

	/**
	 * Keeps only flows marked ALWAYS_WITH_OVERWRITE and takes each one's model field descriptor.
	 * Descriptors that don't resolve in the schema are dropped, duplicates collapse into the set,
	 * and an empty flow list yields an empty set.
	 */
	private Set<Field<?>> getFieldsWithAlwaysOverwriteFieldFlow(Schema logicalSchema,
			List<FieldFlow> fieldFlow) {
		return fieldFlow.stream()
				.filter(f -> f.getFlow().equals(FieldFlow.Flow.ALWAYS_WITH_OVERWRITE)).map(FieldFlow::getModelField)
				.map(fd -> fd.resolveWithin(logicalSchema)).flatMap(Optional::stream)
				.collect(Collectors.toSet());
	}

	private List<FieldFlow> getReverseFieldFlow(SynchronizationContext context, LogicalArtifact targetLogicalArtifact) {
		// The integration is asked for the pair with the target and source ids swapped, so the
		// flow describes the direction from target back to source.
		CollectionPair reversePair = context.getIntegration().getPair(context.getPair().getTargetCollectionId(),
				context.getPair().getSourceCollectionId());
		return fieldFlowService.getFieldFlowForArtifact(reversePair, targetLogicalArtifact);
	}

	/**
	 * Used to compute post-create synchronization on a target artifact.
	 */
	public Optional<ArtifactSynchronizationPlan> getTargetArtifactPlanFromCreationResult(
			ArtifactCreationResult creationResult, CollectionArtifact createdArtifact,
			LogicalArtifact createdLogicalArtifact, SynchronizationContext context) {
		// Maps each changed logical field of the created artifact to the artifact fields behind
		// it; the keys become the fields to propagate.
		SetMultimap<Field<?>, Field<?>> changedTargetLogicalToArtifactField = artifactChangeComputer
				.computeChangedLogicalArtifactFieldToArtifactFieldsFromCreationResult(context, createdArtifact,
						createdLogicalArtifact, creationResult);
		// When creation changed nothing there is no follow-up synchronization, so callers get an
		// empty Optional rather than an empty plan.
		if (changedTargetLogicalToArtifactField.isEmpty()) {
			return Optional.empty();
		}

		ArtifactChangeFields targetChangeFields = new ArtifactChangeFields(true)
				.withAdditionalLogicalToArtifactFields(changedTargetLogicalToArtifactField);
		// The two-argument constructor leaves the constant-mapped and always-overwrite sets empty,
		// so only the changed logical fields are propagated after creation.
		ArtifactSynchronizationPlan targetPlan = new ArtifactSynchronizationPlan(targetChangeFields,
				changedTargetLogicalToArtifactField.keySet());
		return Optional.of(targetPlan);
	}

	private Set<Field<?>> filterOutMultiArtifactLinks(Set<Field<?>> fields) {
		return fields.stream().filter(field -> !isMultiArtifactLink(field)).collect(Collectors.toSet());
	}

	private boolean isMultiArtifactLink(Field<?> field) {
		// Uses exact class equality, so a component type that is a subtype of ArtifactLink is not
		// treated as a multi-artifact link.
		return ArtifactLink.class.equals(field.getComponentType());
	}

	private Set<Field<?>> getModelFieldsMappedToConstants(String collectionId, Schema logicalSchema) {
		// The collection is retrieved by id before its mapping is read. A collection without a
		// mapping to the model yields an empty set instead of failing.
		return mappingModelService
				.getMappingToModel(repositoryCollectionService.retrieve(collectionId))
				.map(modelFieldsMappedToConstant(logicalSchema)).orElse(ImmutableSet.of());
	}

	private Function<ArtifactAndModelMapping, Set<Field<?>>> modelFieldsMappedToConstant(Schema logicalSchema) {
		// Flattens the targets of every constant mapping, resolves each descriptor in the logical
		// schema and discards those that don't resolve, so a mapping whose targets fall outside
		// the schema contributes nothing.
		return mapping -> mapping.getArtifactMappings().getConstantMappings().stream()
				.flatMap(constantMapping -> constantMapping.getTargets().stream())
				.map(fieldDescriptor -> fieldDescriptor.resolveWithin(logicalSchema))
				.flatMap(Optional::stream).collect(Collectors.toSet());
	}
}
