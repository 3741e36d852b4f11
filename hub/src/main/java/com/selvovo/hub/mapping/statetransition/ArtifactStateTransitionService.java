package com.selvovo.hub.mapping.statetransition;

/**
 * Given a source logical artifact, and the current state of a target artifact this service will yield a new target
 * artifact containing the result of the state transition.
 * 
 */
public interface ArtifactStateTransitionService {

    /**
     * Returns the result of the transition and does not change the given context's target
     * artifact.
     */
    TransitionResult applyStateTransitions(StateTransitionConfiguration stateTransitionConfiguration,
            ArtifactStateTransitionContext context);
}
