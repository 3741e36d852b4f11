/*
 * Decides whether changes to state-transition fields should be removed from a source logical
 * artifact before synchronization, and produces the artifact with those changes removed. It is
 * built per preprocessing context, with the model fields used in transitions and a predicate for
 * fields mapped to required creation fields. hasChangesToRemove gates the work.
 * getLogicalArtifactWithTransitionChangesRemoved reverts or clears each field, and
 * computeTransitionChanges builds a delta of the transition fields alone. Fields that flow, or
 * that are needed to create a new artifact, keep their changes.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class StateTransitionPreprocessedChangesRemover {

	private final StateTransitionPreprocessor.StateTransitionPreprocessingContext context;
	private final Collection<Field<?>> modelFieldsInStateTransitions;
	private final Predicate<Field<?>> isMappedToRequiredCreationField;

	public StateTransitionPreprocessedChangesRemover(StateTransitionPreprocessor.StateTransitionPreprocessingContext context,
			Collection<Field<?>> modelFieldsInStateTransitions, Predicate<Field<?>> isMappedToRequiredCreationField) {
		this.context = context;
		this.modelFieldsInStateTransitions = modelFieldsInStateTransitions;
		this.isMappedToRequiredCreationField = isMappedToRequiredCreationField;
	}

	public boolean hasChangesToRemove() {
		// The checks short-circuit in order, and each helper recomputes its list from the context
		// on every call.
		return !transitionFieldsToPropagate().isEmpty() && !changedFieldsFromPrevious().isEmpty()
				&& !allTransitionFieldsAreRequiredToCreateArtifact() // if we have to create we don't know what to
																		// remove
				&& !allTransitionFieldsAreFlowing(); // if every transition field flows there is nothing to remove
	}

	List<Field<?>> transitionFieldsToPropagate() {
		// With a plan, this keeps the plan's propagated fields that are also transition fields, in
		// plan order. Without a plan, every transition field counts.
		return context.synchronizationPlan.map(
				plan -> plan.getLogicalArtifactFieldsToPropagateForTransitions().stream()
						.filter(modelFieldsInStateTransitions::contains).collect(Collectors.toList())).orElseGet(
				() -> ImmutableList.copyOf(modelFieldsInStateTransitions));
	}

	List<Field<?>> changedFieldsFromPrevious() {
		// A plan that propagates all fields is treated as having changed every transition field.
		if (context.synchronizationPlan.isPresent()
				&& context.synchronizationPlan.get().getArtifactChangeFields().getPropagateAllFields()) {
			// All changes propagated always for this plan so we've detected at least one
			// change.
			return ImmutableList.copyOf(modelFieldsInStateTransitions);
		}
		// With no previous artifact, every transition field counts as changed. Otherwise only
		// transition fields that differ between the source and the previous artifact count.
		return context.previousArtifact.map(previous -> LogicalArtifactDelta.create(context.sourceArtifact, previous)
				.getChangedFields().stream().filter(modelFieldsInStateTransitions::contains).collect(
						Collectors.toList())).orElseGet(() -> ImmutableList.copyOf(modelFieldsInStateTransitions));
	}

	boolean allTransitionFieldsAreRequiredToCreateArtifact() {
		// This is false for any nonempty list unless the context is for a new artifact, and
		// allMatch on an empty list is true.
		return transitionFieldsToPropagate().stream().allMatch(field -> fieldIsInvolvedInArtifactCreation(field));
	}

	boolean allTransitionFieldsAreFlowing() {
		// This is true when there are no transition fields, because containsAll of an empty
		// collection holds.
		return flowingTransitionFields().containsAll(modelFieldsInStateTransitions);
	}

	private boolean fieldIsInvolvedInArtifactCreation(Field<?> modelField) {
		return context.isForNewArtifact() && isMappedToRequiredCreationField.test(modelField);
	}

	List<Field<?>> flowingTransitionFields() {
		return modelFieldsInStateTransitions.stream().filter(field -> fieldIsFlowing(field))
				.collect(Collectors.toList());
	}

	private boolean fieldIsFlowing(Field<?> modelField) {
		FieldDescriptor<?> descriptor = FieldDescriptor.from(modelField);
		// Flows are matched by field descriptor. If several match, the first one wins, and a field
		// with no flow never counts as flowing.
		Optional<FieldFlow> flowForField = context.fieldFlows.stream().filter(
				fieldFlow -> fieldFlow.getModelField().equals(descriptor)).findFirst();
		if (flowForField.isPresent()) {
			FieldFlow.Flow flow = flowForField.get().getFlow();
			if (context.isForNewArtifact()) {
				// For a new artifact, CREATION_ONLY still flows. For an existing artifact, both
				// NEVER and CREATION_ONLY mean the field does not flow.
				return !flow.equals(FieldFlow.Flow.NEVER);
			} else {
				return !flow.equals(FieldFlow.Flow.NEVER) && !flow.equals(FieldFlow.Flow.CREATION_ONLY);
			}
		}
		return false;
	}

	public LogicalArtifact getLogicalArtifactWithTransitionChangesRemoved() {
		LogicalArtifactWorkingCopy sourceWithRemovedValues = context.sourceArtifact.createWorkingCopy();
		for (Field<?> modelField : getFieldsToPreprocess()) {
			removeTransitionChanges(sourceWithRemovedValues, modelField);
		}
		return sourceWithRemovedValues.toLogicalArtifact();
	}

	private List<Field<?>> getFieldsToPreprocess() {
		// Working on a copy leaves the injected transition field collection unchanged by the
		// removals below.
		List<Field<?>> fieldsToPreprocess = new ArrayList<>(modelFieldsInStateTransitions);
		// Fields that flow or are required to create the artifact keep their changes
		fieldsToPreprocess.removeAll(flowingTransitionFields());
		fieldsToPreprocess.removeIf(field -> fieldIsInvolvedInArtifactCreation(field));
		return fieldsToPreprocess;
	}

	private <V> void removeTransitionChanges(LogicalArtifactWorkingCopy sourceWithRemovedValues, Field<?> fieldToRemove) {
		// The unchecked cast only binds V, so that setAttribute and getAttribute agree on the
		// value type.
		Field<V> field = (Field<V>) fieldToRemove;
		// If the previous artifact's schema has the field, its old value is restored; for example,
		// a status changed from Open to Closed goes back to Open. Otherwise the field is cleared.
		if (context.previousArtifact.isPresent() && context.previousArtifact.get().getSchema().hasField(fieldToRemove)) {
			sourceWithRemovedValues.setAttribute(field, context.previousArtifact.get().getAttribute(field));
		} else {
			sourceWithRemovedValues.clearAttribute(field);
		}
	}

	public LogicalArtifactDelta computeTransitionChanges() {
		// Copy only the transition fields of the source artifact onto a fresh working
		// copy of the artifact model
		LogicalArtifactWorkingCopy workingCopy = context.artifactModel.createWorkingCopy();
		// Only the transition fields are copied from the source onto a fresh working copy of the
		// artifact model, so the resulting delta covers those fields alone.
		EntityAttributeCopier.from(context.sourceArtifact).to(workingCopy).sourceFields(modelFieldsInStateTransitions)
				.copy();
		return LogicalArtifactDelta.create(workingCopy.toLogicalArtifact());
	}

}
