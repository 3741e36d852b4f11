/*
 * Stores an unchanging, ordered list of partition replacement models as the data of a scheduled
 * process, typed by the model subclass.
 */
package com.selvovo.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class CollectionPartitionReplacementChangeProcessModel<T extends CollectionPartitionReplacementChangeModel> {
    private final List<T> changes;

    public CollectionPartitionReplacementChangeProcessModel(List<T> changes) {
        super();
        // The list is copied, so later edits to the caller's list don't reach the stored changes;
        // ImmutableList.copyOf also rejects null elements.
        this.changes = ImmutableList.copyOf(Preconditions.checkNotNull(changes));
    }

    public List<T> getChanges() {
        return changes;
    }
}
