/*
 * Reconstructs a logical artifact's state before and after an incoming delta, so that the delta
 * can be expressed again against the artifact's current value. applyDelta first rolls the current
 * artifact's changed fields back to an estimated prior state. It then builds the new state from
 * that rolled-back copy and pairs the two in a fresh delta. Single links and link lists are
 * reconciled by target rather than replaced, so links on the current artifact that the delta never
 * mentions survive in both states. Other changed fields take the delta's original and new values
 * directly.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactDeltaPropagator {

	/**
	 * The rolled-back artifact must be computed first, because the forward state is built from its
	 * working copy; the result is created with the new state first and the rolled-back state
	 * second.
	 */
	public LogicalArtifactDelta applyDelta(
			LogicalArtifact logicalArtifact, LogicalArtifactDelta delta) {
		checkNotNull(logicalArtifact);
		checkNotNull(delta);

		LogicalArtifact originalBeforeDeltaApplied = createLogicalArtifactBeforeDelta(
				logicalArtifact, delta);
		LogicalArtifact withDeltaApplied = createLogicalArtifactAfterDelta(
				logicalArtifact, originalBeforeDeltaApplied, delta);
		return LogicalArtifactDelta.create(withDeltaApplied,
                originalBeforeDeltaApplied);
	}

	/**
	 * Forward pass: it starts from the rolled-back artifact but reads link values from the current
	 * artifact, so links keep their current state except those the delta removed, while other
	 * changed fields get the delta's new value.
	 */
	private LogicalArtifact createLogicalArtifactAfterDelta(
			LogicalArtifact original,
			LogicalArtifact originalBeforeDeltaApplied,
			LogicalArtifactDelta delta) {
		LogicalArtifactWorkingCopy workingCopy = originalBeforeDeltaApplied
				.createWorkingCopy();
		changedMultiLinkFields(originalBeforeDeltaApplied, delta).forEach(
				field -> applyNewMultiLinkValue(original, workingCopy, field,
						delta));
		changedLinkFields(originalBeforeDeltaApplied, delta).forEach(
				field -> applyNewLinkValue(original, workingCopy, field));
		changedFieldsExcludingLinkTypeFields(originalBeforeDeltaApplied, delta)
				.forEach(field -> applyValue(workingCopy, field, delta));
		return workingCopy.toLogicalArtifact();
	}

	private <T> void applyValue(LogicalArtifactWorkingCopy workingCopy,
			Field<T> field, LogicalArtifactDelta delta) {
		workingCopy.setAttribute(field, delta.getArtifact().getAttribute(field));
	}

	/**
	 * Removes from the current list each link whose target the delta dropped, meaning it was in
	 * the delta's original list but not in its new one; nothing is added. With current targets
	 * [A,B,C], delta original [A,D] and delta new [A,B], the removed list is [D], so the result
	 * stays [A,B,C].
	 */
	private void applyNewMultiLinkValue(LogicalArtifact original,
			LogicalArtifactWorkingCopy workingCopy,
			Field<List<ArtifactLink>> field, LogicalArtifactDelta delta) {
		List<ArtifactLink> currentValue = original
				.getAttributeChecked(field);
		List<ArtifactLink> deltaOriginalValue = checkNotNull(delta
				.getChangedFieldOriginalValue(field));
		List<ArtifactLink> deltaNewValues = delta.getArtifact()
				.getAttributeChecked(field);
		List<ArtifactLink> deltaRemovedValues = deltaOriginalValue.stream()
				.filter(equivalentIn(deltaNewValues).negate())
				.collect(Collectors.toList());
		List<ArtifactLink> valueWithDeltaApplied = new ArrayList<>();
		valueWithDeltaApplied
				.addAll(currentValue
						.stream()
						.filter(equivalentIn(deltaRemovedValues).negate())
						.collect(Collectors.toList()));
		workingCopy.setAttribute(field, valueWithDeltaApplied);
	}

	/**
	 * In the forward state a single link keeps its current value, whatever the delta carried.
	 */
	private void applyNewLinkValue(LogicalArtifact original,
			LogicalArtifactWorkingCopy workingCopy, Field<ArtifactLink> field) {
		workingCopy.setAttribute(field, original.getAttribute(field));
	}

	/**
	 * Backward pass over a working copy of the current artifact; each changed field is overwritten
	 * with its estimated value from before the delta.
	 */
	private LogicalArtifact createLogicalArtifactBeforeDelta(
			LogicalArtifact original, LogicalArtifactDelta delta) {
		LogicalArtifactWorkingCopy workingCopy = original.createWorkingCopy();
		changedMultiLinkFields(original, delta).forEach(
				field -> applyOriginalMultiLinkValue(workingCopy, field, delta));
		changedLinkFields(original, delta).forEach(
				field -> applyOriginalLinkValue(workingCopy, field, delta));
		changedFieldsExcludingLinkTypeFields(original, delta).forEach(
				field -> applyOriginalValue(workingCopy, field, delta));
		return workingCopy.toLogicalArtifact();
	}

	private Stream<Field<List<ArtifactLink>>> changedMultiLinkFields(
			LogicalArtifact logicalArtifact, LogicalArtifactDelta delta) {
		return FieldIterable.from(logicalArtifact)
				.componentType(ArtifactLink.class).fields().stream()
				.filter(isChangedField(delta));
	}

	private Stream<Field<ArtifactLink>> changedLinkFields(
			LogicalArtifact logicalArtifact, LogicalArtifactDelta delta) {
		return FieldIterable.from(logicalArtifact).type(ArtifactLink.class)
				.fields().stream().filter(isChangedField(delta));
	}

	/**
	 * Fields of type ArtifactLink and multi-link fields are excluded here, so they never receive
	 * a plain value.
	 */
	private Stream<Field<?>> changedFieldsExcludingLinkTypeFields(
			LogicalArtifact logicalArtifact, LogicalArtifactDelta delta) {
		return logicalArtifact
				.getSchema()
				.getFields()
				.stream()
				.filter(FieldPredicates.ofType(ArtifactLink.class).negate())
				.filter(isChangedField(delta));
	}

	/**
	 * Only fields listed in the delta's changed-field set pass this filter, so fields the delta
	 * does not report are left untouched in both passes.
	 */
	private Predicate<Field<?>> isChangedField(LogicalArtifactDelta delta) {
		return f -> delta.getChangedFields().contains(f);
	}

	private void applyOriginalLinkValue(LogicalArtifactWorkingCopy workingCopy,
			Field<ArtifactLink> field, LogicalArtifactDelta delta) {
		ArtifactLink deltaNewValue = delta.getArtifact().getAttribute(field);
		// When the delta's new link points at the same target as the current one, the delta's
		// original value is restored; otherwise the delta's new value is written.
		if (isLinkedTargetEqual(deltaNewValue,
				workingCopy.getAttribute(field))) {
			workingCopy.setAttribute(field,
					delta.getChangedFieldOriginalValue(field));
		} else {
			workingCopy.setAttribute(field, deltaNewValue);
		}
	}

	/**
	 * Rebuilds the list as the current links minus those the delta added, plus those the delta
	 * removed that are no longer present. With current [A,B,C], delta original [A,D] and delta new
	 * [A,B], the added list is [B] and the removed-and-absent list is [D], giving [A,C,D].
	 */
	private void applyOriginalMultiLinkValue(
			LogicalArtifactWorkingCopy workingCopy,
			Field<List<ArtifactLink>> field, LogicalArtifactDelta delta) {
		List<ArtifactLink> currentValue = workingCopy
				.getAttributeChecked(field);
		// A changed multi-link field must carry its original list in the delta; checkNotNull
		// throws NullPointerException otherwise.
		List<ArtifactLink> deltaOriginalValue = checkNotNull(delta
				.getChangedFieldOriginalValue(field));
		List<ArtifactLink> deltaNewValues = delta.getArtifact()
				.getAttributeChecked(field);

		List<ArtifactLink> deltaAddedValues = deltaNewValues
				.stream()
				.filter(equivalentIn(deltaOriginalValue).negate())
				.collect(Collectors.toList());
		List<ArtifactLink> deltaRemovedValuesNotInCurrentValue = deltaOriginalValue
				.stream()
				.filter(equivalentIn(deltaNewValues).negate())
				.filter(equivalentIn(currentValue).negate())
				.collect(Collectors.toList());

		List<ArtifactLink> currentBeforeDeltaApplied = new ArrayList<>(
				currentValue.stream()
						.filter(equivalentIn(deltaAddedValues).negate())
						.collect(Collectors.toList()));
		currentBeforeDeltaApplied.addAll(deltaRemovedValuesNotInCurrentValue);
		workingCopy.setAttribute(field, currentBeforeDeltaApplied);
	}

	private <T> void applyOriginalValue(LogicalArtifactWorkingCopy workingCopy,
			Field<T> field, LogicalArtifactDelta delta) {
		workingCopy.setAttribute(field,
				delta.getChangedFieldOriginalValue(field));
	}

	/**
	 * Links count as equivalent when their targets are equal; any other property of a link is
	 * ignored in the comparison.
	 */
	private Predicate<ArtifactLink> equivalentIn(List<ArtifactLink> values) {
		return link -> values.stream().map(l -> l.getTarget())
				.anyMatch(t -> t.equals(link.getTarget()));
	}

	/**
	 * Two nulls are equal and a single null never matches; two non-null links match when they are
	 * equal or when their targets are equal.
	 */
	boolean isLinkedTargetEqual(@Nullable ArtifactLink value1,
			@Nullable ArtifactLink value2) {
		return Objects.equals(value1, value2)
				|| (value1 != null && value2 != null && value1.getTarget()
						.equals(value2.getTarget()));
	}

}
