package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.hub.mapping.exceptions.StateTransitionExecutionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The result of executing transitions on an artifact.
 * <p>
 * All artifact deltas of a result must share the same artifact handle.
 */
public class TransitionResult {
	/**
	 * Shared empty result; fields are immutable so one instance serves every caller.
	 */
	private static final TransitionResult NONE = new TransitionResult(
			ImmutableList.of(), ImmutableList.of(), "", Optional.empty());

	private final List<TransitionDelta> transitionsPerformed;
	private final List<ArtifactDelta> artifactDeltas;
	private final String descriptionOfTransitionsPerformed;
	private final Optional<StateTransitionExecutionException> encounteredException;

	/**
	 * Get a result that represents no changes, no artifact deltas and no errors
	 */
	public static TransitionResult none() {
		return NONE;
	}

	/**
	 * Create a new transition result, described by the labels of the performed transitions.
	 * @param transitionsPerformed list of {@link TransitionDelta}s describing which {@link Transition} was performed.
	 * @param artifactDeltas list of {@link ArtifactDelta}s resulting from the transitions, should not be null.
	 * @return a new result object with the given configuration.
	 */
	public static TransitionResult create(List<TransitionDelta> transitionsPerformed,
			List<ArtifactDelta> artifactDeltas) {
		Preconditions.checkNotNull(transitionsPerformed, "Must provide transitionsPerformed");
		// The description is the labels joined by ", ", e.g. "Start, Close"; no exception is
		// recorded.
		return create(transitionsPerformed, artifactDeltas,
				transitionsPerformed.stream()
						.map(transitionDelta -> transitionDelta.toTransition().getLabel())
						.collect(Collectors.joining(", ")),
				null);
	}

	/**
	 * Create a new transition result.
	 * @param transitionsPerformed list of {@link TransitionDelta}s describing which {@link Transition} was performed.
	 * @param artifactDeltas list of changes to artifacts performed as transitions.
	 * @param descriptionOfTransitionsPerformed a textual rendition of the actual transitions used to derive this
	 * result. Should not be null.
	 * @param executionException encountered during execution of transitions. May be null.
	 * @return a new result object with the given configuration.
	 */
	public static TransitionResult create(List<TransitionDelta> transitionsPerformed,
			List<ArtifactDelta> artifactDeltas, String descriptionOfTransitionsPerformed,
			@Nullable StateTransitionExecutionException executionException) {
		Preconditions.checkNotNull(transitionsPerformed, "Must provide transitionsPerformed");
		Preconditions.checkNotNull(artifactDeltas, "Must provide artifactDeltas");
		Preconditions.checkNotNull(descriptionOfTransitionsPerformed, "Must provide descriptionOfTransitionsPerformed");

		return new TransitionResult(transitionsPerformed, artifactDeltas, descriptionOfTransitionsPerformed,
				Optional.ofNullable(executionException));
	}

	/**
	 * Append the given result to this one. The first encountered exception, if any, is kept.
	 * @param other result having the same handle to append, not null.
	 * @return a new result object with <code>other</code> appended to this one.
	 */
	public TransitionResult append(TransitionResult other) {
		Preconditions.checkNotNull(other, "Must provide other TransitionResult");
		// Order is kept: this result's entries first, then other's, which getArtifactDelta relies
		// on.
		List<TransitionDelta> allTransitions = combine(transitionsPerformed, other.transitionsPerformed);
		List<ArtifactDelta> allArtifactChanges = combine(artifactDeltas, other.artifactDeltas);
		String descriptions = Stream
				.of(descriptionOfTransitionsPerformed, other.descriptionOfTransitionsPerformed)
				.filter(Predicates.not(Strings::isNullOrEmpty))
				.collect(Collectors.joining(", "));
		// Only this result's exception survives when both have one.
		Optional<StateTransitionExecutionException> firstEncounteredException = Stream
				.of(encounteredException, other.encounteredException)
				.flatMap(Optional::stream)
				.findFirst();

		return new TransitionResult(allTransitions, allArtifactChanges, descriptions, firstEncounteredException);
	}

	/**
	 * Test if that result actually does nothing at all. Will return true if no transitions were performed and no
	 * exception was encountered.
	 */
	public boolean didNothing() {
		// Artifact deltas are ignored: a result with deltas but no transitions still counts as
		// doing nothing.
		return transitionsPerformed.isEmpty() && !encounteredException().isPresent();
	}

	/**
	 * Exception encountered while executing transitions, if any. The result may still contain transitions and
	 * artifact changes.
	 */
	public Optional<StateTransitionExecutionException> encounteredException() {
		return encounteredException;
	}

	/**
	 * Immutable list of the {@link Transition}s performed for this result.
	 */
	public List<Transition> getTransitionsPerformed() {
		return transitionsPerformed.stream()
				.map(TransitionDelta::toTransition)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Copy of all {@link Field}s that were changed by the artifact deltas.
	 */
	public Set<Field<?>> getChangedFields() {
		return artifactDeltas.stream()
				.flatMap(delta -> delta.getChangedFields().stream())
				.collect(ImmutableSet.toImmutableSet());
	}

	/**
	 * A merged artifact delta: starts from the artifact as it was before the transitions and applies the changed
	 * fields of each artifact delta in order.
	 * @return the {@link ArtifactDelta} resulting from the transitions.
	 * @throws IllegalStateException if there are no artifact deltas.
	 */
	public ArtifactDelta getArtifactDelta() {
		// Rebuilds a single delta from the state before the first transition, so fields changed by
		// several steps keep their earliest original value.
		Preconditions.checkState(!artifactDeltas.isEmpty(), "No artifact delta");
		ArtifactWorkingCopy workingCopy = getWorkingCopyPreTransitions();

		for (ArtifactDelta delta : artifactDeltas) {
			Artifact updatedArtifact = delta.toArtifact();

			// Later deltas overwrite earlier ones, so the last change to a field wins.
			EntityAttributeCopier.from(updatedArtifact)
					.to(workingCopy)
					.sourceFields(delta.getChangedFields())
					.skipMissingTargetFields()
					.copy();
		}

		return workingCopy.toDelta();
	}

	/**
	 * Description of transitions performed as obtained when generating this result.
	 */
	public String describeTransitionsPerformed() {
		return descriptionOfTransitionsPerformed;
	}

	private <T> List<T> combine(List<T> first, List<T> second) {
		List<T> combined = new ArrayList<>(first);
		combined.addAll(second);
		return combined;
	}

	private ArtifactWorkingCopy getWorkingCopyPreTransitions() {
		// The first delta holds the earliest state; its changed fields are rolled back to their
		// original values.
		ArtifactDelta artifactDelta = artifactDeltas.stream().findFirst().get();
		ArtifactWorkingCopy workingCopy = artifactDelta.toArtifact().createWorkingCopy();

		for (final Field<?> changedField : artifactDelta.getChangedFields()) {
			setOriginalValue(artifactDelta, workingCopy, changedField);
		}

		// A fresh working copy of the rolled-back artifact makes that state the baseline, so
		// toDelta() later reports changes against it.
		return workingCopy.toArtifact().createWorkingCopy();
	}

	private <V> void setOriginalValue(ArtifactDelta artifactDelta, ArtifactWorkingCopy workingCopy,
			Field<?> changedField) {
		@SuppressWarnings("unchecked")
		Field<V> field = (Field<V>) changedField;

		workingCopy.setAttribute(field, artifactDelta.getChangedFieldOriginalValue(field));
	}

	private TransitionResult(List<TransitionDelta> transitionsPerformed, List<ArtifactDelta> artifactDeltas,
			String descriptionOfTransitionsPerformed,
			Optional<StateTransitionExecutionException> encounteredException) {
		this.transitionsPerformed = ImmutableList.copyOf(transitionsPerformed);
		// Rejects deltas from more than one artifact handle, so every result, including appended
		// ones, concerns one artifact.
		this.artifactDeltas = getValidatedDeltas(artifactDeltas);
		this.descriptionOfTransitionsPerformed = descriptionOfTransitionsPerformed;
		this.encounteredException = encounteredException;
	}

	private static List<ArtifactDelta> getValidatedDeltas(List<ArtifactDelta> artifactDeltas) {
		Map<ArtifactHandle, List<ArtifactDelta>> deltasByHandle = artifactDeltas.stream()
				.collect(Collectors.groupingBy(delta -> delta.toArtifact().toHandle()));

		// An empty list gives no handles and passes.
		if (deltasByHandle.keySet().size() > 1) {
			throw new IllegalArgumentException("Cannot create result for deltas with differing handles. " +
					deltasByHandle.keySet().stream()
							.map(ArtifactHandle::getDisplayString)
							.collect(Collectors.joining(", ", "Found handles: [", "]")));
		}

		return ImmutableList.copyOf(artifactDeltas);
	}
}
