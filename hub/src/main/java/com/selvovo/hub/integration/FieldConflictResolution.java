/*
 * Binds one field descriptor to the conflict strategy used for that field, as an entry in
 * ConflictResolution's override list. Both values are required and fixed after construction.
 */
package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

public class FieldConflictResolution {

    private final FieldDescriptor<?> field;

    private final ConflictResolutionStrategy strategy;

    public FieldConflictResolution(FieldDescriptor<?> field, ConflictResolutionStrategy strategy) {
        super();
        this.field = Preconditions.checkNotNull(field, "must provide field");
        this.strategy = Preconditions.checkNotNull(strategy, "must provide strategy");
    }

    public FieldDescriptor<?> getField() {
        return field;
    }

    public ConflictResolutionStrategy getStrategy() {
        return strategy;
    }

}
