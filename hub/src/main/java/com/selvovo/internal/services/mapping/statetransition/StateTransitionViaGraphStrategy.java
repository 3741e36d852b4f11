/*
 * Steers an artifact toward a target state one transition at a time by following edges of the
 * graph in a state-transition configuration. At construction it asks the graph service for the
 * state of the given context, and then for a supplier of edges leading from that state to the
 * target. Each call to determineNextTransition first re-reads the state of the artifact passed in
 * and stops once its label equals the target label. Otherwise it pulls the next edge from the same
 * supplier and lets the service pick a matching transition from those currently available.
 * describeTransition labels a transition with the parameter count of the graph edge that shares
 * its label.
 */
package com.selvovo.internal.services.mapping.statetransition;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Optional.ofNullable;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraph;
import com.selvovo.hub.mapping.statetransition.StateTransitionGraphEdge;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

public class StateTransitionViaGraphStrategy implements StateTransitionStrategy {

    private final ArtifactStateTransitionGraphService stateTransitionGraphService;
    private final ArtifactStateTransitionContext transitionContext;
    private final HubContext participantContext;

    private final StateTransitionConfiguration transitionConfiguration;
    /**
     * Built once in the constructor and asked again on each call; a null edge ends the walk with
     * an empty result.
     */
    private final Supplier<StateTransitionGraphEdge> nextEdgeSupplier;
    /**
     * Only the label of the target is kept, so reaching the target is decided by label equality,
     * not by value.
     */
    private final String targetStateLabel;

    StateTransitionViaGraphStrategy(
            ArtifactStateTransitionGraphService stateTransitionGraphService,
            ArtifactStateTransitionContext transitionContext,
            HubContext participantContext,
            StateTransitionConfiguration transitionConfiguration,
            ValueWithLabel targetState
            ) {

        this.stateTransitionGraphService = checkNotNull(stateTransitionGraphService);
        this.transitionContext = checkNotNull(transitionContext);
        this.participantContext = checkNotNull(participantContext);
        this.transitionConfiguration = checkNotNull(transitionConfiguration);

        // Relies on stateTransitionGraphService already being assigned, so this must stay after
        // the field assignments above.
        this.nextEdgeSupplier = getNextEdgeSupplier(transitionContext, transitionConfiguration, targetState);

        this.targetStateLabel = checkNotNull(targetState.getLabel());
    }

    @Override
    public Optional<TransitionBuilder> determineNextTransition(Artifact transitioningArtifact,
            TransitionsProvider availableTransitions) {
        checkNotNull(transitioningArtifact);
        checkNotNull(availableTransitions);
        if (inTargetState(transitioningArtifact)) {
            return Optional.empty();
        }

        // The edge is resolved against the context's source artifact rather than the artifact
        // passed in, and a null edge yields empty without calling the service.
        Optional<TransitionBuilder> nextTransitionBuilder = ofNullable(nextEdgeSupplier.get()).flatMap(
                nextEdgeToTraverse -> stateTransitionGraphService.nextTransitionForArtifact(
                        transitionContext.getSourceArtifact(), nextEdgeToTraverse, availableTransitions.list()));
        return nextTransitionBuilder;
    }

    @Override
    public String sourceDescription() {
        return MessageFormat.format("State Transition configuration \"{0}\"", transitionConfiguration.getName());
    }

    @Override
    public HubContext participantContext() {
        return participantContext;
    }

    @Override
    public String describeTransition(Transition transition) {
        checkNotNull(transition);
        return describeTransitionWithGraphContext(transitionConfiguration.getGraph(), transition);
    }

    private Supplier<StateTransitionGraphEdge> getNextEdgeSupplier(ArtifactStateTransitionContext context,
            StateTransitionConfiguration configuration, ValueWithLabel targetState) {
        ValueWithLabel initialState = stateTransitionGraphService.getArtifactTransitionState(context, configuration);
        return stateTransitionGraphService.getNextGraphEdgeSupplier(configuration, initialState, targetState);
    }

    private boolean inTargetState(Artifact transitioningArtifact) {
        ValueWithLabel artifactState = stateTransitionGraphService.getArtifactTransitionState(transitionContext
                .withTargetArtifact(transitioningArtifact), transitionConfiguration);
        return targetStateLabel.equals(artifactState.getLabel());
    }

    private String describeTransitionWithGraphContext(@Nullable StateTransitionGraph stateTransitionGraph,
            Transition transitionToDescribe) {
        // A missing graph or no edge with the same label leaves the suffix empty, giving
        // 'Resolve'; an edge with two field parameters and one constant parameter gives 'Resolve'
        // with 3 configured parameters.
        String parameterDescription = ofNullable(stateTransitionGraph).flatMap(
                graph -> toMatchingEdge(graph, transitionToDescribe)).map(this::describeGraphEdge).orElse("");
        return MessageFormat.format("''{0}''{1}", transitionToDescribe.getLabel(), parameterDescription);
    }

    private Optional<StateTransitionGraphEdge> toMatchingEdge(StateTransitionGraph graph,
            Transition transitionToDescribe) {
        // If several edges share the label, which one is returned is not specified.
        return graph.getEdges().stream().filter(
                edge -> transitionToDescribe.getLabel().equals(edge.getTransitionLabel())).findAny();
    }

    private String describeGraphEdge(StateTransitionGraphEdge edge) {
        return MessageFormat.format(" with {0} configured parameters", edge.getFieldParameters().size()
                + edge.getConstantParameters().size());
    }

}
