/*
 * Pairs a default conflict strategy with per-field overrides and is held as an optional setting of
 * a CollectionPair. Both values are required. The override list is copied into an immutable list:
 * an empty list is allowed, but a null list or a null element throws NullPointerException.
 */
package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ConflictResolution {

    private final ConflictResolutionStrategy defaultStrategy;
    private final List<FieldConflictResolution> fieldConflictResolutions;

    public ConflictResolution(ConflictResolutionStrategy defaultStrategy,
            List<FieldConflictResolution> fieldConflictResolutions) {
        super();
        this.defaultStrategy = Preconditions.checkNotNull(defaultStrategy, "must provide defaultStrategy");
        this.fieldConflictResolutions = ImmutableList.copyOf(Preconditions.checkNotNull(fieldConflictResolutions,
                "must provide fieldConflictResolutions"));
    }

    public ConflictResolutionStrategy getDefaultStrategy() {
        return defaultStrategy;
    }

    public List<FieldConflictResolution> getFieldConflictResolutions() {
        return fieldConflictResolutions;
    }

}
