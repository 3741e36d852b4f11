package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.mapping.ConstantValueMapping;

import java.util.List;
import java.util.Optional;

/**
 * What a collection pair does to a target artifact whose source artifact no longer takes part in the
 * synchronization (it left the routing or the filter): set constant values and optionally add a comment.
 */
public class TwinlessUpdate {

    private final List<ConstantValueMapping> constantMappings;
    /**
     * Optional.empty() when no comment is added; a null Optional is refused.
     */
    private final Optional<TwinlessUpdateComment> comment;
    private final boolean triggerWhenOutOfRouting;
    private final boolean triggerWhenOutOfFilter;
    private final boolean markAllFieldsAsChangedOnReentry;

    /**
     * The two trigger flags are independent: each says whether leaving the routing or leaving the
     * filter causes this update.
     */
    public TwinlessUpdate(List<ConstantValueMapping> constantMappings, Optional<TwinlessUpdateComment> comment,
            boolean triggerWhenOutOfRouting, boolean triggerWhenOutOfFilter,
            boolean markAllFieldsAsChangedOnReentry) {
        // Copied into an immutable list, so the mappings cannot change after construction; null
        // elements are refused.
        this.constantMappings = ImmutableList.copyOf(Preconditions.checkNotNull(constantMappings,
                "Must provide constantMappings"));
        this.comment = Preconditions.checkNotNull(comment, "Must provide comment");
        this.triggerWhenOutOfRouting = triggerWhenOutOfRouting;
        this.triggerWhenOutOfFilter = triggerWhenOutOfFilter;
        this.markAllFieldsAsChangedOnReentry = markAllFieldsAsChangedOnReentry;
    }

    public List<ConstantValueMapping> getConstantMappings() {
        return constantMappings;
    }

    public Optional<TwinlessUpdateComment> getComment() {
        return comment;
    }

    public boolean shouldTriggerWhenOutOfRouting() {
        return triggerWhenOutOfRouting;
    }

    public boolean shouldTriggerWhenOutOfFilter() {
        return triggerWhenOutOfFilter;
    }

    /**
     * When the source artifact takes part again, all its fields are to be treated as changed so that the target is
     * brought back in line.
     */
    public boolean markAllFieldsAsChangedOnReentry() {
        return markAllFieldsAsChangedOnReentry;
    }
}
