/*
 * Splits changes to state-transition fields out of an event's source artifact before it is applied
 * to a target partition. preprocess asks the StateTransitionFieldMappingComputer which model
 * fields the partition's transitions use, and if there are none the source artifact passes through
 * with no deltas. Otherwise a StateTransitionPreprocessedChangesRemover is built from the context,
 * those fields and a predicate for fields required at creation, and its queries decide the
 * outcome. When transition fields have changes to propagate that also differ from previous values,
 * the result holds the preprocessed artifact and a one-element list with the transition delta.
 * Otherwise the reasons are traced and the source passes through, and every result carries a no-op
 * delta as its third part.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Preprocesses the source artifact of an event when fields used in state transitions of the target partition have
 * changed. The changes to those fields are returned as a separate delta, and the preprocessed artifact has the
 * transition changes removed where applicable.
 */
@Component
class StateTransitionPreprocessor {
	private final StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer;
	private final ArtifactEventTraceService traceService;

	/**
	 * Final-field bundle of the inputs for one preprocessing call, handed whole to the change
	 * remover. The constructor takes the previous artifact before the synchronization plan, the
	 * reverse of the field order, so positional callers must match that order.
	 */
	static class StateTransitionPreprocessingContext {
		final LogicalArtifact sourceArtifact;
		final CollectionPartition targetPartition;
		final ArtifactModel artifactModel;
		final Optional<ArtifactSynchronizationPlan> synchronizationPlan;
		final Optional<LogicalArtifact> previousArtifact;
		final List<FieldFlow> fieldFlows;

		StateTransitionPreprocessingContext(LogicalArtifact sourceLogicalArtifact,
				CollectionPartition targetCollectionPartition, ArtifactModel artifactModel,
				Optional<LogicalArtifact> previousLogicalArtifact,
				Optional<ArtifactSynchronizationPlan> artifactSynchronizationPlan,
				List<FieldFlow> fieldFlows) {
			this.sourceArtifact = sourceLogicalArtifact;
			this.targetPartition = targetCollectionPartition;
			this.artifactModel = artifactModel;
			this.synchronizationPlan = artifactSynchronizationPlan;
			this.previousArtifact = previousLogicalArtifact;
			this.fieldFlows = fieldFlows;
		}

		/**
		 * True when no previous artifact was supplied, which the context treats as a new artifact.
		 */
		boolean isForNewArtifact() {
			return !previousArtifact.isPresent();
		}
	}

	@Inject
	StateTransitionPreprocessor(StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer,
			ArtifactEventTraceService traceService) {
		this.stateTransitionFieldMappingComputer = stateTransitionFieldMappingComputer;
		this.traceService = traceService;
	}

	public PreprocessingResult preprocess(StateTransitionPreprocessingContext context) {
		Collection<Field<?>> modelFieldsInStateTransitions = stateTransitionFieldMappingComputer
				.getModelFieldsUsedInTransitions(context.targetPartition);

		// Early exit: with no transition fields in the target partition, no remover or creation
		// predicate is built and nothing is traced.
		if (modelFieldsInStateTransitions.isEmpty()) {
			return emptyDelta(context.sourceArtifact, context.artifactModel);
		}

		return preprocessAndLogResult(context, modelFieldsInStateTransitions);
	}

	private PreprocessingResult preprocessAndLogResult(StateTransitionPreprocessingContext context,
			Collection<Field<?>> modelFieldsInStateTransitions) {
		StateTransitionPreprocessedChangesRemover changeRemover = createChangeRemover(context,
				modelFieldsInStateTransitions);

		// Both checks must hold. For example, if the event sets a transition field to the value it
		// already had, there is something to propagate but nothing differs from previous, so the
		// event falls through to the skip path below.
		if (shouldCreateDeltaEvent(changeRemover)) {
			LogicalArtifactDelta transitionDelta = changeRemover.computeTransitionChanges();
			traceService.logTraceProcessing("Detected changes to fields used in state transitions");
			traceService.logModelChanges(transitionDelta);

			// the artifact applied to the target contains only the values that are
			// expected to be applied at the time of the event
			LogicalArtifact logicalArtifact = getPreprocessedArtifact(context, modelFieldsInStateTransitions,
					changeRemover);

			// The second argument is a list holding just the transition delta; the third is a
			// fresh no-op delta, as on the pass-through paths.
			return new PreprocessingResult(logicalArtifact,
					// the changes to the transition fields only
					ImmutableList.of(transitionDelta),
					noOpDelta(context.artifactModel));
		}

		// Reached when either check above fails; the trace names which one, and the result is the
		// same pass-through as when the partition has no transition fields.
		logSkippedPreprocessing(changeRemover, modelFieldsInStateTransitions);
		return emptyDelta(context.sourceArtifact, context.artifactModel);
	}

	/**
	 * A new remover and predicate are built on every preprocess call, so the creation-required
	 * mapped fields are fetched again each time.
	 */
	StateTransitionPreprocessedChangesRemover createChangeRemover(StateTransitionPreprocessingContext context,
			Collection<Field<?>> modelFieldsInStateTransitions) {
		return new StateTransitionPreprocessedChangesRemover(context, modelFieldsInStateTransitions,
				createPredicateForModelFieldsRequiredForArtifactCreation(context.targetPartition));
	}

	private boolean shouldCreateDeltaEvent(StateTransitionPreprocessedChangesRemover changeRemover) {
		// there are changes to transition fields to propagate
		// and these changes differ from the previous known values
		return !changeRemover.transitionFieldsToPropagate().isEmpty()
				&& !changeRemover.changedFieldsFromPrevious().isEmpty();
	}

	private Predicate<Field<?>> createPredicateForModelFieldsRequiredForArtifactCreation(
			CollectionPartition targetCollectionPartition) {
		Collection<MappedFields> mappedFieldsWithRequiredCreationFields = stateTransitionFieldMappingComputer
				.getMappedFieldsRequiredToCreateArtifact(targetCollectionPartition);
		// The mapped fields are fetched once, when the predicate is built, and each test scans
		// them; with required entries whose model fields are {A, B} and {C}, the predicate accepts
		// C and rejects D.
		return field -> mappedFieldsWithRequiredCreationFields.stream()
				.map(MappedFields::getModelFields)
				.anyMatch(modelFields -> modelFields.contains(field));
	}

	private LogicalArtifact getPreprocessedArtifact(StateTransitionPreprocessingContext context,
			Collection<Field<?>> modelFieldsInStateTransitions,
			StateTransitionPreprocessedChangesRemover changeRemover) {
		LogicalArtifact logicalArtifact;
		// When the remover has nothing to strip, the target receives the source artifact unchanged
		// even though a transition delta is also returned.
		if (changeRemover.hasChangesToRemove()) {
			logFlowingFields(changeRemover);
			logicalArtifact = changeRemover.getLogicalArtifactWithTransitionChangesRemoved();
		} else {
			// there are no changes to remove, so the source artifact is applied as-is
			logNonRemovedFields(modelFieldsInStateTransitions, changeRemover);
			logicalArtifact = context.sourceArtifact;
		}
		return logicalArtifact;
	}

	private void logFlowingFields(StateTransitionPreprocessedChangesRemover changeRemover) {
		// Says All when no transition field flows directly, Some when at least one does.
		traceService.logTraceProcessing(
				(changeRemover.flowingTransitionFields().isEmpty() ? "All" : "Some")
						+ " values will be applied to the artifact in a separate event");
	}

	private void logNonRemovedFields(Collection<Field<?>> modelFieldsInStateTransitions,
			StateTransitionPreprocessedChangesRemover changeRemover) {
		// If neither check holds, for example when the transition fields are a mix of
		// creation-required and flowing ones, nothing is logged here.
		if (changeRemover.allTransitionFieldsAreRequiredToCreateArtifact()) {
			traceService.logTraceProcessing(
					"Values for the following model fields must be submitted when creating artifacts: %s",
					getLabelsOf(modelFieldsInStateTransitions));
		} else if (changeRemover.allTransitionFieldsAreFlowing()) {
			traceService.logTraceProcessing(
					"Values for the following model fields will flow to the target directly: %s",
					getLabelsOf(modelFieldsInStateTransitions));
		}
	}

	private void logSkippedPreprocessing(StateTransitionPreprocessedChangesRemover changeRemover,
			Collection<Field<?>> modelFieldsInStateTransitions) {
		String modelFieldsDisplayString = getLabelsOf(modelFieldsInStateTransitions);

		// no changes to transition fields to propagate
		if (changeRemover.transitionFieldsToPropagate().isEmpty()) {
			traceService.logTraceProcessing("No changes to apply to values of transition fields: %s",
					modelFieldsDisplayString);
		}
		// no differences from the last-known values of the transition fields
		else if (changeRemover.changedFieldsFromPrevious().isEmpty()) {
			traceService.logTraceProcessing("No difference found between last-known values of model fields: %s",
					modelFieldsDisplayString);
		}
		// this should never happen
		else {
			traceService.logTraceProcessing("Unexpected: %s, and ,%s",
					changeRemover.transitionFieldsToPropagate(), changeRemover.changedFieldsFromPrevious());
		}
	}

	private String getLabelsOf(
			Collection<Field<?>> modelFieldsInStateTransitions) {
		// The collection is never empty here, because preprocess returns before reaching any
		// caller of this method when it is.
		return modelFieldsInStateTransitions.stream()
				.map(Field::getLabel)
				.collect(Collectors.joining(", "));
	}

	/**
	 * Despite its name, returns the source artifact unchanged, an empty delta list and a no-op
	 * delta.
	 */
	private PreprocessingResult emptyDelta(LogicalArtifact sourceLogicalArtifact,
			ArtifactModel artifactModel) {
		return new PreprocessingResult(sourceLogicalArtifact,
				Collections.emptyList(),
				noOpDelta(artifactModel));
	}

	private LogicalArtifactDelta noOpDelta(ArtifactModel artifactModel) {
		// A fresh working copy of the model is taken on each call and compared with itself, so the
		// delta has the same artifact on both sides.
		LogicalArtifact emptyLogicalArtifact = artifactModel.createWorkingCopy().toLogicalArtifact();
		return LogicalArtifactDelta.create(emptyLogicalArtifact, emptyLogicalArtifact);
	}
}
