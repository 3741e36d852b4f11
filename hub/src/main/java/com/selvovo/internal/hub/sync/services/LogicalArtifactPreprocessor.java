/*
 * Turns the source artifact in a synchronization context into a logical artifact that can be
 * written to the target, plus deltas for values that must flow later. Both public preprocess
 * overloads find the target collection partition and pass everything to one private pipeline. That
 * pipeline runs in a fixed order: link transform, the comment and attachment transforms, the
 * scripted-link split (create flow only), the state-transition split and the test-step split. Each
 * step hands its artifact to the next and appends its unapplied deltas to an immutable list. The
 * result also carries a delta of unresolved links and a separate delta of ambiguous links.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationPredicates;
import com.selvovo.internal.hub.sync.attachments.AttachmentTransform;
import com.selvovo.internal.hub.sync.links.ArtifactLinkResolution.Status;
import com.selvovo.internal.hub.sync.links.ArtifactLinkSourceOfSynchronizationIntegrationPredicate;
import com.selvovo.internal.hub.sync.links.LogicalArtifactLinkTransform;
import com.selvovo.internal.hub.sync.links.LogicalArtifactLinkTransform.AttributeChange;
import com.selvovo.internal.hub.sync.links.LogicalArtifactLinkTransform.ChangeType;
import com.selvovo.internal.hub.sync.links.LogicalArtifactLinkTransform.Result;
import com.selvovo.internal.hub.sync.services.EntityFieldTransform.TransformResult;
import com.selvovo.internal.hub.sync.services.StateTransitionPreprocessor.StateTransitionPreprocessingContext;
import com.selvovo.internal.hub.sync.teststeps.TestStepPreprocessor;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/*
 * Performs transformations and checks of the source artifact (in the given SynchronizationContext) needed to return
 * a logical artifact fit to persist back to the target application.
 * 
 */

@Component
class LogicalArtifactPreprocessor {

	/**
	 * Resolves the artifact's links for the target; its Result holds, per field, the added and
	 * removed link changes that the unresolved and ambiguous deltas are built from.
	 */
	private final LogicalArtifactLinkTransform linkTransform;
	/**
	 * Limits which unresolved links go into the unapplied delta; the ambiguous delta uses an
	 * accept-all predicate instead.
	 */
	private final ArtifactLinkSourceOfSynchronizationIntegrationPredicate synchronizationLinkPredicate;
	/**
	 * Field transforms run in list order by applyTransforms, each seeing the previous one's output
	 * artifact.
	 */
	private final List<EntityFieldTransform<?>> transforms;
	private final CollectionPartitionService collectionPartitionService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final StateTransitionPreprocessor stateTransitionLogicalArtifactPreprocessor;
	private final TestStepPreprocessor testStepPreprocessor;

	/**
	 * The comment and attachment transforms are held only through the transforms list, so their
	 * order in that list is their order of application.
	 */
	@Inject
	LogicalArtifactPreprocessor(
			LogicalArtifactLinkTransform linkTransform,

			ArtifactLinkSourceOfSynchronizationIntegrationPredicate synchronizationLinkPredicate,
			CommentTransform commentTransform,
			AttachmentTransform attachmentTransform,
			CollectionPartitionService collectionPartitionService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			CollectionPartitionSchemaService collectionPartitionSchemaService,
			StateTransitionPreprocessor stateTransitionLogicalArtifactPreprocessor,
			TestStepPreprocessor testStepPreprocessor) {
		super();
		this.linkTransform = linkTransform;
		this.synchronizationLinkPredicate = synchronizationLinkPredicate;

		// The attachment transform receives the artifact already changed by the comment transform,
		// so swapping these two changes the input each one sees.
		this.transforms = ImmutableList.of(
				commentTransform,
				attachmentTransform);
		this.collectionPartitionService = collectionPartitionService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		this.stateTransitionLogicalArtifactPreprocessor = stateTransitionLogicalArtifactPreprocessor;
		this.testStepPreprocessor = testStepPreprocessor;
	}

	/**
	 * Overload with no previous artifact, extra delta, target artifact or plan, so the link
	 * transform works without an existing target; the target partition is looked up by its id, and
	 * the mapping is the context's effective mapping to the target.
	 */
	public PreprocessingResult preprocess(SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow,
			String targetCollectionPartitionId) {
		return preprocess(Optional.empty(), Optional.empty(), synchronizationContext, fieldFlow, Optional.empty(),
				synchronizationContext.getEffectiveMappingToTarget(), collectionPartitionService
						.retrieve(targetCollectionPartitionId),
				Optional.empty());
	}

	/**
	 * Overload for an existing target artifact; the target partition is resolved from the target
	 * collection and that artifact rather than from an id.
	 */
	public PreprocessingResult preprocess(Optional<LogicalArtifact> previousLogicalArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow,
			Artifact targetArtifact,
			ArtifactAndModelMapping effectiveMapping,
			Optional<ArtifactSynchronizationPlan> artifactSynchronizationPlan) {
		return preprocess(previousLogicalArtifact, additionalDeltaToApply, synchronizationContext, fieldFlow,
				Optional.of(targetArtifact), effectiveMapping,
				repositoryCollectionArtifactService.resolvePartition(synchronizationContext.getTargetCollection(),
						targetArtifact),
				artifactSynchronizationPlan);
	}

	/**
	 * Builds a delta that holds only the link fields whose component type is ArtifactLink. With no
	 * previous target artifact, the original side is an empty working copy of the current model,
	 * so every such link value in the current artifact shows up as added; for example, links L1
	 * and L2 against an empty original become two additions.
	 */
	public LogicalArtifactDelta preprocessMultiArtifactLinkBackSynchronization(
			Optional<LogicalArtifact> previousTargetLogicalArtifact, LogicalArtifact currentLogicalArtifact) {

		LogicalArtifact originalLogicalArtifact = previousTargetLogicalArtifact
				.map(previous -> createArtifactLinkWorkingCopy(previous))
				.orElse(currentLogicalArtifact.getArtifactModel().createWorkingCopy().toLogicalArtifact());

		LogicalArtifact newLogicalArtifact = createArtifactLinkWorkingCopy(currentLogicalArtifact);

		return LogicalArtifactDelta.create(newLogicalArtifact, originalLogicalArtifact);
	}

	/**
	 * Copies only the ArtifactLink-component fields into a fresh working copy of the artifact's
	 * own model; skipMissingTargetFields skips source fields that the new copy lacks.
	 */
	private LogicalArtifact createArtifactLinkWorkingCopy(LogicalArtifact logicalArtifact) {
		LogicalArtifactWorkingCopy newArtifactWorkingCopy = logicalArtifact.getArtifactModel().createWorkingCopy();

		EntityAttributeCopier.from(logicalArtifact)
				.to(newArtifactWorkingCopy)
				.sourceFields(getMultiArtifactLinkFields(logicalArtifact))
				.skipMissingTargetFields()
				.copy();

		return newArtifactWorkingCopy.toLogicalArtifact();
	}

	/**
	 * The raw ArtifactLink class literal passed to componentType is why rawtypes warnings are
	 * suppressed.
	 */
	@SuppressWarnings("rawtypes")
	private List<Field<?>> getMultiArtifactLinkFields(LogicalArtifact logicalArtifact) {
		return FieldIterable.from(logicalArtifact).componentType(ArtifactLink.class).toList();
	}

	/**
	 * Pipeline shared by both public overloads. Each later step takes the artifact returned by the
	 * step before it, so reordering the calls changes which values each step sees and which delta
	 * a field ends up in.
	 */
	@SuppressWarnings("unchecked")
	private PreprocessingResult preprocess(Optional<LogicalArtifact> previousLogicalArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow,
			Optional<Artifact> targetArtifact,
			ArtifactAndModelMapping effectiveMapping,
			CollectionPartition targetCollectionPartition,
			Optional<ArtifactSynchronizationPlan> artifactSynchronizationPlan) {

		// get the partition containing the source Artifact
		CollectionPartition sourcePartition = repositoryCollectionArtifactService.resolvePartition(
				synchronizationContext.getSourceCollection(),
				synchronizationContext.getArtifact().getSourceArtifact());

		// When the context has a parent entity flow type, the link transform uses it in place of
		// the context's own flow type.
		EntityFlowType flowType = synchronizationContext.getParentEntityFlowType().orElse(
				synchronizationContext.getEntityFlowType());

		// The target artifact is optional here, so the link transform runs both with and without
		// an existing target.
		Result result = linkTransform.transform(synchronizationContext.getIntegration(),
				synchronizationContext.getPair(),
				sourcePartition,
				previousLogicalArtifact,
				additionalDeltaToApply,
				synchronizationContext.getLogicalArtifact(),
				flowType,
				effectiveMapping,
				fieldFlow,
				synchronizationContext.getTargetCollection().getRepositoryHandle(),
				targetArtifact.map(a -> a));

		// Comment and attachment transforms run on the link-transformed artifact, and the
		// additional delta is passed to them as well.
		TransformResult transformResult = applyTransforms(result.toLogicalArtifact(), additionalDeltaToApply,
				synchronizationContext, fieldFlow);

		// on create scripted relationship transform fields are only flowing if they target required fields
		// remove scripted relationship transform fields, create a delta and move it to delta ---> it will be flowing
		// in update preprocessing flow
		if (EntityFlowType.CREATE.equals(synchronizationContext.getEntityFlowType())) {
			// Runs only when the context's own flow type is CREATE. Scripted link transforms whose
			// targets aren't required for creation are moved out of the artifact into a separate
			// delta so they flow in a later update.
			transformResult = splitScriptedLinkTransformsIntoSeparateDelta(transformResult,
					effectiveMapping, synchronizationContext, fieldFlow,
					targetCollectionPartition);
		}

		// Runs on both create and update; it takes the context's FieldFlow list rather than the
		// EntityFieldFlow used by the other steps.
		transformResult = splitStateTransitionFieldDeltas(transformResult, targetCollectionPartition,
				synchronizationContext.getLogicalArtifact().getArtifactModel(), previousLogicalArtifact,
				artifactSynchronizationPlan, synchronizationContext.getFieldFlow());

		// Runs last, on the artifact returned by the state-transition step.
		transformResult = splitTestStepDeltas(transformResult, previousLogicalArtifact, synchronizationContext, fieldFlow);

		// The unresolved-link delta comes first, followed by the transform deltas in the order the
		// steps produced them.
		List<LogicalArtifactDelta> unappliedDeltas = ImmutableList.<LogicalArtifactDelta> builder()
				.add(createUnappliedDelta(result, synchronizationContext.getLogicalArtifact().getArtifactModel()))
				.addAll(transformResult.getUnappliedDeltas())
				.build();

		// Ambiguous links are returned apart from the unapplied list and are not filtered by the
		// synchronization link predicate.
		LogicalArtifactDelta unappliedAmbiguousDelta = createUnappliedAmbiguousDelta(result, synchronizationContext
				.getLogicalArtifact()
				.getArtifactModel());

		return new PreprocessingResult(transformResult.getLogicalArtifact(), unappliedDeltas,
				unappliedAmbiguousDelta);
	}

	/**
	 * Delegates to the test-step preprocessor. Its artifact replaces the current one, and its
	 * deltas are appended after those already collected.
	 */
	private TransformResult splitTestStepDeltas(TransformResult transformResult,
			Optional<LogicalArtifact> previousLogicalArtifact,
			SynchronizationContext synchronizationContext, EntityFieldFlow fieldFlow) {

		LogicalArtifact sourceLogicalArtifact = transformResult.getLogicalArtifact();

		PreprocessingResult result = testStepPreprocessor.preprocess(sourceLogicalArtifact, previousLogicalArtifact,
				synchronizationContext, fieldFlow);

		List<LogicalArtifactDelta> deltas = ImmutableList
				.<LogicalArtifactDelta> builder()
				.addAll(transformResult.getUnappliedDeltas())
				.addAll(result.getUnappliedDeltas())
				.build();

		return new TransformResult(result.getLogicalArtifact(), deltas);
	}

	/**
	 * Wraps the current artifact and target information in a state-transition context. Its
	 * artifact replaces the current one, and its deltas are appended after the existing ones.
	 */
	private TransformResult splitStateTransitionFieldDeltas(TransformResult transformResult,
			CollectionPartition targetCollectionPartition,
			ArtifactModel artifactModel, Optional<LogicalArtifact> previousLogicalArtifact,
			Optional<ArtifactSynchronizationPlan> artifactSynchronizationPlan, List<FieldFlow> fieldFlow) {

		LogicalArtifact sourceLogicalArtifact = transformResult.getLogicalArtifact();

		StateTransitionPreprocessingContext context = new StateTransitionPreprocessor.StateTransitionPreprocessingContext(
				sourceLogicalArtifact,
				targetCollectionPartition, artifactModel, previousLogicalArtifact, artifactSynchronizationPlan,
				fieldFlow);

		PreprocessingResult result = stateTransitionLogicalArtifactPreprocessor.preprocess(context);

		List<LogicalArtifactDelta> deltas = ImmutableList
				.<LogicalArtifactDelta> builder()
				.addAll(transformResult.getUnappliedDeltas())
				.addAll(result.getUnappliedDeltas())
				.build();

		return new TransformResult(result.getLogicalArtifact(), deltas);
	}

	/**
	 * For example, if a scripted mapping reads source fields A and B and targets a link field that
	 * isn't required on create, A and B are cleared from the returned artifact. Their values go
	 * into a new delta on a blank working copy of the model, appended after the existing deltas.
	 */
	private TransformResult splitScriptedLinkTransformsIntoSeparateDelta(TransformResult result,
			ArtifactAndModelMapping effectiveMapping,
			SynchronizationContext synchronizationContext, EntityFieldFlow fieldFlow,
			CollectionPartition targetCollectionPartition) {

		LogicalArtifact sourceLogicalArtifact = result.getLogicalArtifact();
		ArtifactModel sourceModel = sourceLogicalArtifact.getArtifactModel();

		Set<Field<?>> fieldsToMove = getSourceFieldsUsedInFlowingScriptedRelationshipTransforms(
				sourceLogicalArtifact,
				effectiveMapping, synchronizationContext.getEntityFlowType(),
				fieldFlow, targetCollectionPartition);

		LogicalArtifactWorkingCopy deltaArtifact = sourceModel.createWorkingCopy();
		// Clearing happens on a separate working copy so that sourceLogicalArtifact still holds
		// the values copied into the delta below.
		LogicalArtifactWorkingCopy sourceWithRemovedValues = sourceLogicalArtifact.createWorkingCopy();
		fieldsToMove.forEach(field -> sourceWithRemovedValues.clearAttribute(field));

		// Copies from the unmodified source so that the delta receives the values that were just
		// cleared.
		EntityAttributeCopier
				.from(sourceLogicalArtifact)
				.to(deltaArtifact)
				.sourceFields(fieldsToMove)
				.copy();

		List<LogicalArtifactDelta> deltas = ImmutableList
				.<LogicalArtifactDelta> builder()
				.addAll(result.getUnappliedDeltas())
				.add(LogicalArtifactDelta.create(deltaArtifact.toLogicalArtifact()))
				.build();

		return new TransformResult(sourceWithRemovedValues.toLogicalArtifact(), deltas);
	}

	/**
	 * Keeps field mappings that are scripted, target a link field, have at least one flowing
	 * source field, don't target a required field, and don't target a read-only field. It returns
	 * their resolved source fields, and the set removes duplicates shared across mappings.
	 */
	private Set<Field<?>> getSourceFieldsUsedInFlowingScriptedRelationshipTransforms(
			LogicalArtifact sourceLogicalArtifact, ArtifactAndModelMapping effectiveMapping,
			EntityFlowType entityFlowType, EntityFieldFlow fieldFlow,
			CollectionPartition targetCollectionPartition) {

		return effectiveMapping.getArtifactMappings().getFieldMappings().stream()
				.filter(ScriptedValueTransformationPredicates.isScriptedTransformation())
				.filter(ScriptedValueTransformationPredicates.targetsLinkField())
				.filter(hasFlowingSourceField(fieldFlow, entityFlowType, sourceLogicalArtifact.getSchema()))
				.filter(targetsFieldSatisfying(targetCollectionPartition, Field::isRequired, entityFlowType).negate())
				.filter(targetsFieldSatisfying(targetCollectionPartition, Field::isReadOnly, EntityFlowType.UPDATE)
						.negate())
				.flatMap(getSourceFields(sourceLogicalArtifact))
				.collect(ImmutableSet.toImmutableSet());
	}

	/**
	 * Assumes each source descriptor resolves within the artifact; Optional.get throws
	 * NoSuchElementException for one that doesn't.
	 */
	private Function<FieldMapping, Stream<Field<?>>> getSourceFields(LogicalArtifact sourceLogicalArtifact) {
		return fieldMapping -> fieldMapping.getSources().stream().map(
				fieldDescriptor -> fieldDescriptor.resolveWithin(sourceLogicalArtifact).get());
	}

	/**
	 * An absent schema yields false, so a mapping is never treated as targeting a matching field
	 * without a schema to check.
	 */
	private Predicate<FieldMapping> targetsFieldSatisfying(CollectionPartition targetPartition,
			Predicate<Field<?>> predicate,
			EntityFlowType entityFlowType) {

		return fieldMapping -> getSchema(entityFlowType, targetPartition)
				.map(hasFieldSatisfying(fieldMapping.getTargets(), predicate))
				.orElse(false);
	}

	/**
	 * True when any target descriptor resolves within the schema to a field passing the predicate;
	 * descriptors that don't resolve count as no match.
	 */
	private Function<Schema, Boolean> hasFieldSatisfying(List<FieldDescriptor<?>> fields,
			Predicate<Field<?>> predicate) {
		return schema -> fields.stream().map(fieldDescriptor -> fieldDescriptor.resolveWithin(schema)).anyMatch(
				field -> field.filter(predicate).isPresent());
	}

	/**
	 * Creation may have no dedicated schema, hence the Optional; every other flow type always uses
	 * the full artifact schema.
	 */
	private Optional<Schema> getSchema(EntityFlowType entityFlowType, CollectionPartition collectionPartition) {
		if (EntityFlowType.CREATE.equals(entityFlowType)) {
			return collectionPartitionSchemaService.getArtifactCreationSchema(collectionPartition);
		}
		return Optional.of(collectionPartitionSchemaService.getArtifactSchema(collectionPartition));
	}

	/**
	 * True when any source descriptor resolves in the source schema and fieldFlow reports that
	 * field flowing for the flow type; sources that don't resolve count as not flowing.
	 */
	private Predicate<FieldMapping> hasFlowingSourceField(EntityFieldFlow fieldFlow, EntityFlowType entityFlowType,
			Schema schema) {
		return fieldMappingModel -> fieldMappingModel.getSources().stream().anyMatch(
				fd -> fd.resolveWithin(schema)
						.map(f -> fieldFlow.isFlowing(entityFlowType, schema, f))
						.orElse(false));
	}

	/**
	 * Each transform is cast to accept an EntitySynchronizationContext and is given the
	 * SynchronizationContext, the current artifact, the field flow and the optional additional
	 * delta.
	 */
	@SuppressWarnings("unchecked")
	private TransformResult applyTransforms(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, SynchronizationContext synchronizationContext,
			EntityFieldFlow fieldFlow) {

		// Starts with the incoming artifact and no deltas, so an empty transforms list returns the
		// input unchanged.
		TransformResult transformResult = new TransformResult(logicalArtifact);
		for (EntityFieldTransform<?> transform : transforms) {
			TransformResult nextResult = ((EntityFieldTransform<EntitySynchronizationContext>) transform).transform(
					synchronizationContext,
					transformResult.getLogicalArtifact(),
					fieldFlow,
					additionalDeltaToApply);
			List<LogicalArtifactDelta> accumulatedUnappliedDeltas = ImmutableList
					.<LogicalArtifactDelta> builder()
					.addAll(transformResult.getUnappliedDeltas())
					.addAll(nextResult.getUnappliedDeltas())
					.build();
			// Each transform's artifact feeds the next, while deltas accumulate in order: earlier
			// transforms' deltas first.
			transformResult = new TransformResult(nextResult.getLogicalArtifact(), accumulatedUnappliedDeltas);
		}
		return transformResult;
	}

	/**
	 * The original side holds removed links and the new side holds added links, both with
	 * UNRESOLVED status and passing synchronizationLinkPredicate.
	 */
	private LogicalArtifactDelta createUnappliedDelta(Result result, ArtifactModel artifactModel) {
		LogicalArtifact originalValue = createOriginalValue(result, Status.UNRESOLVED, artifactModel,
				synchronizationLinkPredicate);
		LogicalArtifact newValue = createNewValue(result, Status.UNRESOLVED, artifactModel,
				synchronizationLinkPredicate);
		return LogicalArtifactDelta.create(newValue, originalValue);
	}

	/**
	 * Same shape as the unresolved delta but for AMBIGUOUS links, with every link accepted.
	 */
	private LogicalArtifactDelta createUnappliedAmbiguousDelta(Result result, ArtifactModel artifactModel) {
		LogicalArtifact originalValue = createOriginalValue(result, Status.AMBIGUOUS, artifactModel, e -> true);
		LogicalArtifact newValue = createNewValue(result, Status.AMBIGUOUS, artifactModel, e -> true);
		return LogicalArtifactDelta.create(newValue, originalValue);
	}

	/**
	 * The new side of a delta: ADD changes with the given status, on a fresh working copy of the
	 * model.
	 */
	private LogicalArtifact createNewValue(Result result, Status status, ArtifactModel artifactModel,
			Predicate<ArtifactLink> predicate) {
		LogicalArtifactWorkingCopy workingCopy = artifactModel.createWorkingCopy();
		populateValues(workingCopy, result, status, ChangeType.ADD, predicate);
		return workingCopy.toLogicalArtifact();
	}

	/**
	 * The original side of a delta: REMOVE changes with the given status, on a fresh working copy
	 * of the model.
	 */
	private LogicalArtifact createOriginalValue(Result result, Status status, ArtifactModel artifactModel,
			Predicate<ArtifactLink> predicate) {
		LogicalArtifactWorkingCopy workingCopy = artifactModel.createWorkingCopy();
		populateValues(workingCopy, result, status, ChangeType.REMOVE, predicate);
		return workingCopy.toLogicalArtifact();
	}

	/**
	 * Fields whose component type is ArtifactLink get the list of matching links, which may be
	 * empty. Single ArtifactLink fields are set only when exactly one link matches: none leaves
	 * the field unset, and two or more fail checkState with IllegalStateException.
	 */
	private void populateValues(LogicalArtifactWorkingCopy workingCopy, Result result, Status status,
			ChangeType changeType, Predicate<ArtifactLink> predicate) {
		FieldIterable.from(workingCopy).componentType(ArtifactLink.class).fields()
				.forEach(
						field -> workingCopy.setAttribute(
								field,
								fieldValuesWithStatus(result, field, status, changeType, predicate)));

		FieldIterable.from(workingCopy).type(ArtifactLink.class).fields()
				.forEach(field -> {
					List<ArtifactLink> unresolvedValues = fieldValuesWithStatus(result, field, status, changeType,
							predicate);

					if (!unresolvedValues.isEmpty()) {
						Preconditions.checkState(unresolvedValues.size() == 1);
						workingCopy.setAttribute(field, unresolvedValues.get(0));
					}
				});

	}

	/**
	 * For example, if a field has ADD L1 unresolved, ADD L2 resolved and REMOVE L3 unresolved,
	 * asking for ADD and UNRESOLVED gives [L1]. Changes whose resolved value has no original link
	 * are dropped by the flatMap.
	 */
	private List<ArtifactLink> fieldValuesWithStatus(LogicalArtifactLinkTransform.Result result, Field<?> field,
			Status status,
			ChangeType changeType, Predicate<ArtifactLink> predicate) {
		// Reads this field's changes from the link transform result; every link field of the model
		// is looked up here.
		List<AttributeChange> changes = result.changesByField.get(field);
		return changes.stream()
				.filter(change -> change.changeType == changeType)
				// TODO should we consider previous or current value status or change status?
				.filter(change -> change.resolvedValue.getStatus() == status)
				.map(change -> change.resolvedValue.getOriginal())
				.flatMap(Optional::stream)
				.filter(predicate)
				.collect(Collectors.toList());
	}

}
