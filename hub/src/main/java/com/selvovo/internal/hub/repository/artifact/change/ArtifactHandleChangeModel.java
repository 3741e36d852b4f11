/*
 * Artifact-specific partition pair model, which gives the artifact process model and its migrator
 * a concrete class to store and recreate.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeModel;

public class ArtifactHandleChangeModel extends CollectionPartitionReplacementChangeModel {
    public ArtifactHandleChangeModel(CollectionPartition originalPartition, CollectionPartition replacementPartition) {
        super(originalPartition, replacementPartition);
    }
}
