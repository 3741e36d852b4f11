/*
 * Spring component that holds the injected graph service and passes it, with per-call context,
 * configuration and target state, into each new graph-driven strategy.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TransitionViaGraphStrategyFactory {
    private final ArtifactStateTransitionGraphService stateTransitionGraphService;

    @Inject
    public TransitionViaGraphStrategyFactory(ArtifactStateTransitionGraphService stateTransitionGraphService) {
        this.stateTransitionGraphService = stateTransitionGraphService;
    }

    public StateTransitionViaGraphStrategy create(ArtifactStateTransitionContext transitionContext,
            HubContext participantContext, StateTransitionConfiguration transitionConfiguration,
            ValueWithLabel targetState) {
        // Each call builds a separate strategy, so its starting state and edge supplier are
        // computed anew; the strategy constructor null-checks the service, both contexts and the
        // configuration.
        return new StateTransitionViaGraphStrategy(stateTransitionGraphService, transitionContext, participantContext,
                transitionConfiguration, targetState);
    }

}
