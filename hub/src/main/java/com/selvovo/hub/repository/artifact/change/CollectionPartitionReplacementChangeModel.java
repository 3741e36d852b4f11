/*
 * Holds an unchanging pair of collection partitions, the one being replaced and its replacement,
 * as the stored form of a partition replacement change. Subclasses such as
 * ArtifactHandleChangeModel add no state.
 */
package com.selvovo.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;

public abstract class CollectionPartitionReplacementChangeModel {
    private final CollectionPartition originalPartition;
    private final CollectionPartition replacementPartition;

    public CollectionPartitionReplacementChangeModel(CollectionPartition originalPartition,
            CollectionPartition replacementPartition) {
        super();
        // Both partitions are required here, so a null replacement fails with NullPointerException
        // when the model is built.
        this.originalPartition = Preconditions.checkNotNull(originalPartition);
        this.replacementPartition = Preconditions.checkNotNull(replacementPartition);
    }

    public CollectionPartition getOriginalPartition() {
        return originalPartition;
    }

    public CollectionPartition getReplacementPartition() {
        return replacementPartition;
    }

}
