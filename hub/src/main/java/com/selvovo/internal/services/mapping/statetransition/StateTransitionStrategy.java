package com.selvovo.internal.services.mapping.statetransition;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.hub.context.HubContext;

import java.util.List;
import java.util.Optional;

/**
 * Decides which state transitions to run on an artifact and describes them for users and errors.
 */
public interface StateTransitionStrategy {

    /**
     * Determine the next state transition that is valid given the current state of the given
     * <code>transitioningArtifact</code> and its related artifacts which can be retrieved with the
     * given <code>transitions</code>.
     * 
     * @param transitioningArtifact
     *            A state change or already existing artifact which is not yet in a desired state.
     * @param transitions
     *            A {@link TransitionsProvider} that provides strategies implementations with a way
     *            to retrieve the logical transitions in the system for a given state transition
     *            strategy.
     * 
     * @return The transition that we are supposed to perform after the current state change /
     *         update, or empty if no further transitions need to be performed.
     * 
     */
    Optional<TransitionBuilder> determineNextTransition(Artifact transitioningArtifact, TransitionsProvider transitions);

    /**
     * Return an english language description explaining where the model for the validity of
     * {@link Transition}s comes from.
     */
    String sourceDescription();

    /**
     * Return an english description explaining what the given {@link Transition} does in short.
     */
    String describeTransition(Transition transition);

    /**
     * 
     * @return A context describing the participants that are necessary in order to execute the
     *         state transitions proposed by this strategy
     */
    HubContext participantContext();

    /**
     * A strategy that never proposes a transition and has no participants, used where state
     * transitions are not configured.
     */
    static StateTransitionStrategy noTransitionStrategy() {
        return new StateTransitionStrategy() {

            @Override
            public Optional<TransitionBuilder> determineNextTransition(Artifact transitioningArtifact,
                    TransitionsProvider transitions) {
                return Optional.empty();
            }

            @Override
            public HubContext participantContext() {
                return HubContext.empty();
            }

            @Override
            public String sourceDescription() {
                return "State transition strategy";
            }

            @Override
            public String describeTransition(Transition transition) {
                return transition.getLabel();
            }
        };
    }

    @FunctionalInterface
    interface TransitionsProvider {
        List<Transition> list();
    }
}
