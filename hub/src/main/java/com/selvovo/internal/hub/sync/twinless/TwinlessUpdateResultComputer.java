/*
 * Merges the ordered step results of a twinless update into one result. It returns empty when
 * there are no steps or when every step has no delta, no transitions and no exception. Otherwise
 * the artifact comes from the last step. The delta comes from replaying each step's changed fields
 * in order onto a working copy of the original target. Transitions are concatenated in step order,
 * and only the first exception is kept.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.internal.hub.sync.twinless.TwinlessArtifactUpdater.TwinlessUpdateStepResult;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateResultComputer {

	public Optional<TwinlessUpdateResult> createResult(TwinlessUpdateContext context,
			List<TwinlessUpdateStepResult> stepResults) {

		// Example: two steps with empty deltas, no transitions and no exceptions give
		// Optional.empty(). A single step that only failed still yields a result, and that
		// result's appliedSomeChanges() returns false.
		if (stepResults.isEmpty() || stepResults.stream().allMatch(this::stepResultIsEmpty)) {
			return Optional.empty();
		} else {
			Artifact artifact = getFinalArtifact(stepResults);
			ArtifactDelta delta = getArtifactDelta(context, stepResults);
			List<Transition> transitions = getTransitions(stepResults);
			Optional<Exception> exception = getEncounteredException(stepResults);
			return Optional.of(new TwinlessUpdateResult(artifact, delta, transitions, exception));
		}
	}

	private boolean stepResultIsEmpty(TwinlessUpdateStepResult result) {
		return result.appliedDelta.isEmpty() && result.transitionsPerformed.isEmpty() &&
				!result.encounteredException.isPresent();
	}

	private Artifact getFinalArtifact(List<TwinlessUpdateStepResult> stepResults) {
		return Iterables.getLast(stepResults).updatedArtifact;
	}

	private ArtifactDelta getArtifactDelta(TwinlessUpdateContext context,
			List<TwinlessUpdateStepResult> stepResults) {
		return createCombinedArtifactDelta(context, stepResults);
	}

	/**
	 * Each step's delta is turned into an artifact, and only its changed fields are copied, so
	 * untouched fields keep the original target values. Later steps overwrite earlier ones field
	 * by field: if step one sets status to A and step two sets it to B, the combined delta holds
	 * B. Fields missing from the target are skipped instead of failing.
	 */
	private ArtifactDelta createCombinedArtifactDelta(TwinlessUpdateContext context,
			List<TwinlessUpdateStepResult> stepResults) {
		ArtifactWorkingCopy workingCopy = context.getOriginalTargetArtifact().createWorkingCopy();

		for (ArtifactDelta delta : getArtifactDeltas(stepResults)) {
			EntityAttributeCopier.from(delta.toArtifact())
					.to(workingCopy)
					.sourceFields(delta.getChangedFields())
					.skipMissingTargetFields()
					.copy();
		}
		return workingCopy.toDelta();
	}

	private List<ArtifactDelta> getArtifactDeltas(List<TwinlessUpdateStepResult> stepResults) {
		return stepResults.stream().map(r -> r.appliedDelta).collect(Collectors.toList());
	}

	private List<Transition> getTransitions(List<TwinlessUpdateStepResult> stepResults) {
		return stepResults.stream().map(r -> r.transitionsPerformed).flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	private Optional<Exception> getEncounteredException(List<TwinlessUpdateStepResult> stepResults) {
		// Exceptions are searched in step order; any exception after the first is dropped.
		return stepResults.stream().map(r -> r.encounteredException).flatMap(Optional::stream).findFirst();
	}
}
