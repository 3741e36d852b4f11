/*
 * Moves an artifact through a chain of transitions that the strategy picks one at a time. The loop
 * stops when the strategy offers no next transition or when a RuntimeException occurs. Before each
 * step is sent to the ArtifactService, it is checked against earlier steps by transition id and
 * validated. After each step the artifact is reloaded and the difference is recorded. The
 * performed deltas, the artifact differences, their descriptions and any exception all end up in
 * the TransitionResult. Failures are stored rather than thrown. The lists are never cleared, so a
 * second call on the same instance adds to the first call's records.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.mapping.exceptions.InvalidStateTransitionException;
import com.selvovo.hub.mapping.exceptions.StateTransitionExecutionException;
import com.selvovo.hub.mapping.statetransition.TransitionResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * State transition engine that repeatedly uses a given strategy to determine available transitions until it reaches an
 * end state, which when transition is unavailable, or an exception occurs.
 * 
 */
public class StateTransitionPerformer {

	private final ArtifactService artifactService;
	/**
	 * Holds the current artifact. It is replaced after each transition with a freshly retrieved
	 * copy, so later strategy decisions and transition listings see the new state.
	 */
	private final AtomicReference<Artifact> transitioningArtifact;
	/**
	 * Serves both for duplicate detection and for the final result.
	 */
	private final List<TransitionDelta> transitionsPerformed = new ArrayList<>();
	private final List<ArtifactDelta> artifactDeltas = new ArrayList<>();
	private final StateTransitionStrategy strategy;

	/**
	 * Set only in the catch block of performTransitions; null means the loop ended normally.
	 */
	@Nullable
	private StateTransitionExecutionException encounteredException;

	public StateTransitionPerformer(ArtifactService artifactService, Artifact collectionArtifact,
			StateTransitionStrategy strategy) {
		this.artifactService = Preconditions.checkNotNull(artifactService);
		this.transitioningArtifact = new AtomicReference<>(Preconditions.checkNotNull(collectionArtifact));
		this.strategy = Preconditions.checkNotNull(strategy);
	}

	/**
	 * For example, if the strategy yields A, then B, then nothing, two transitions are performed
	 * and two deltas recorded. If choosing the step after A throws, nextTransition still holds A,
	 * so the recorded description names A. If the very first choice throws, the description is
	 * empty.
	 */
	public TransitionResult performTransitions() {
		Optional<TransitionBuilder> nextTransition = Optional.empty();

		try {
			nextTransition = determineNextTransition();
			while (nextTransition.isPresent()) {
				// Captured before the transition so that the recorded difference compares the
				// states before and after it.
				Artifact currentArtifact = transitioningArtifact();
				perform(nextTransition.get());
				Artifact updated = getUpdatedTransitioningArtifact();
				artifactDeltas.add(currentArtifact.difference(updated));

				nextTransition = determineNextTransition();
			}
		} catch (RuntimeException e) {
			// The failure is recorded in the result instead of being rethrown.
			Optional<String> lastTransitionDescription = nextTransition.map(TransitionBuilder::create).map(
					strategy::describeTransition);
			encounteredException = new StateTransitionExecutionException(lastTransitionDescription, e);
		}

		return transitionResult();
	}

	private Artifact transitioningArtifact() {
		return transitioningArtifact.get();
	}

	private Optional<TransitionBuilder> determineNextTransition() {
		// A method reference is passed so that available transitions are listed only if the
		// strategy asks, and always for the current artifact.
		return strategy.determineNextTransition(transitioningArtifact(), this::listAvailableTransitions);
	}

	private List<Transition> listAvailableTransitions() {
		return artifactService.listTransitions(transitioningArtifact());
	}

	/**
	 * The duplicate check and validation run before anything is sent, so a rejected transition
	 * changes nothing. The delta is recorded only after performTransition returns.
	 */
	private void perform(TransitionBuilder transitionBuilder) {
		checkNotDuplicate(transitionBuilder);
		validateTransition(transitionBuilder.create());

		TransitionDelta delta = transitionBuilder.toDelta();
		artifactService.performTransition(transitioningArtifact.get().toHandle(), delta);
		transitionsPerformed.add(delta);
	}

	private void checkNotDuplicate(TransitionBuilder potentialTransition) {
		Transition transition = potentialTransition.create();

		if (hasPerformedTransition(transition)) {
			throw new StateTransitionDuplicateException(MessageFormat.format(
					"{0} attempted to perform the transition \"{1}\" more than once. "
							+ "Previous transitions performed were {2}.", strategy.sourceDescription(),
					transition.getLabel(), performedTransitionNamesString()), strategy.participantContext());
		}
	}

	private boolean hasPerformedTransition(Transition transition) {
		// Transitions are told apart by their TRANSITION_ID attribute, which is compared against
		// the id of each delta already performed.
		Object transitionId = transition.getAttributeChecked(StandardFields.TRANSITION_ID);
		return transitionsPerformed.stream().anyMatch(
				performedTransition -> performedTransition.toTransition()
						.getAttributeChecked(StandardFields.TRANSITION_ID).equals(transitionId));
	}

	/**
	 * Used both in the duplicate message and in the result; it is an empty string when nothing has
	 * been performed.
	 */
	private String performedTransitionNamesString() {
		return transitionsPerformed
				.stream()
				.map(TransitionDelta::toTransition)
				.map(strategy::describeTransition)
				.map(label -> MessageFormat.format("\"{0}\"", label))
				.collect(Collectors.joining(", "));
	}

	private void validateTransition(Transition transition) {
		ValidationStatus status = transition.validate();
		if (status.isError()) {
			throw new InvalidStateTransitionException(MessageFormat.format(
					"{0} produced an invalid state transition \"{1}\": {2}", strategy.sourceDescription(),
					transition.getLabel(), status.getMessage()), status, strategy.participantContext()); // NOSONAR
		}
	}

	private Artifact getUpdatedTransitioningArtifact() {
		// updateAndGet swaps the held artifact for the one retrieved by its handle and returns
		// that new copy.
		return transitioningArtifact.updateAndGet(artifact -> artifactService.retrieveArtifact(artifact.toHandle()));
	}

	private TransitionResult transitionResult() {
		return TransitionResult.create(transitionsPerformed, artifactDeltas, performedTransitionNamesString(),
				encounteredException);
	}
}
