package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;

/**
 * Represents a graph-based approach to state transitions, made up of an immutable list of edges.
 *
 * @see StateTransitionGraphBuilder
 * @see StateTransitionGraphEdge
 *
 */
public class StateTransitionGraph {

    private final List<StateTransitionGraphEdge> edges;

    /**
     * Copies the edges so the graph stays immutable after the builder changes.
     */
    StateTransitionGraph(final StateTransitionGraphBuilder builder) {
        Preconditions.checkNotNull(builder);
        this.edges = ImmutableList.copyOf(builder.getEdges());
    }

    /**
     * @return all of the edges for the state transition graph.
     */
    public List<StateTransitionGraphEdge> getEdges() {
        return edges;
    }

    /**
     * Returns a builder holding these edges; the graph itself stays unchanged.
     */
    public StateTransitionGraphBuilder copy() {
        return new StateTransitionGraphBuilder(this);
    }

    public static StateTransitionGraphBuilder builder() {
        return new StateTransitionGraphBuilder();
    }

    /**
     * Rules are applied by the builder so graph and builder validate the same way.
     */
    public ValidationStatus validate() {
        return copy().validate();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(StateTransitionGraph.class)
                .add("edges", getEdges())
                .toString();
    }

}
