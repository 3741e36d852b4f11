package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.integration.FieldFlow.Flow;

import java.util.Set;

/**
 * This class represents the possible {@code FieldFlow}s associated with a given model field. This class is immutable.
 */
public class FieldFlowOptions {

    /**
     * Shared immutable instance; defaultOptions() always returns this same object.
     */
    private static final FieldFlowOptions DEFAULT_OPTIONS = new FieldFlowOptions(ImmutableSet.of(Flow.ALWAYS,
            Flow.NEVER));

    /**
     * Built from Flow.values(), so any constant added to Flow becomes valid here automatically.
     */
    private static final FieldFlowOptions ALL_OPTIONS = new FieldFlowOptions(ImmutableSet.copyOf(Flow.values()));

    /**
     * Returns the default {@code FieldFlowOptions}: {@code Flow.ALWAYS} and {@code Flow.NEVER}
     */
    public static FieldFlowOptions defaultOptions() {
        return DEFAULT_OPTIONS;
    }

    /**
     * Returns a {@code FieldFlowOptions} with all possible options
     */
    public static FieldFlowOptions allOptions() {
        return ALL_OPTIONS;
    }

    /**
     * Returns {@code true} if the provided {@code Flow} is a valid option.
     * 
     * @param flow
     *            must not be {@code null}.
     */
    public boolean isValidOption(Flow flow) {
        // Null is rejected rather than answered false, so callers must check before asking.
        Preconditions.checkNotNull(flow, "Must provide flow");
        return options.contains(flow);
    }

    Set<Flow> getOptions() {
        return options;
    }

    private final Set<Flow> options;

    private FieldFlowOptions(Set<Flow> options) {
        // The copy keeps callers from changing the options after construction.
        this.options = ImmutableSet.copyOf(options);
    }

}
