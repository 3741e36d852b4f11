/*
 * Lists the two kinds of state transition configuration, each with a display label. The builder
 * sets SCRIPT when given a script id and GRAPH when given a graph.
 */
package com.selvovo.hub.mapping.statetransition;

import com.google.common.base.Preconditions;

/**
 * Defines different types of state transitions
 * 
 */
public enum StateTransitionConfigurationType {
    SCRIPT("Extension"), GRAPH("Transition Graph");

    private final String label;

    StateTransitionConfigurationType(final String label) {
        this.label = Preconditions.checkNotNull(label);
    }

    public String getLabel() {
        return label;
    }

}
