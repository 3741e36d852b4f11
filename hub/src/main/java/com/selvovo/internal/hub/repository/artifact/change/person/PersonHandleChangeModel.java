package com.selvovo.internal.hub.repository.artifact.change.person;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeModel;

/**
 * Represents a change of the partition that a Person belongs to, from the original partition to its replacement.
 */
public class PersonHandleChangeModel extends CollectionPartitionReplacementChangeModel {

    /**
     * Pairs the partition a person is moving from with the one it moves to. The package default
     * makes both non-null.
     */
    public PersonHandleChangeModel(CollectionPartition originalPartition, CollectionPartition replacementPartition) {
        super(originalPartition, replacementPartition);
    }
}
