/*
 * Immutable description of a joint: its id, its repository id, its field descriptor and an
 * optional list of collection partitions.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestArtifactJoint {

    private final String id;

    private final String repositoryId;

    private final RestFieldDescriptor fieldDescriptor;

    /**
     * May be null
     */
    private final List<RestCollectionPartition> collectionPartitions;

    public RestArtifactJoint(String id, String repositoryId, RestFieldDescriptor fieldDescriptor,
            List<RestCollectionPartition> collectionPartitions) {
        super();
        this.id = id;
        this.repositoryId = repositoryId;
        this.fieldDescriptor = fieldDescriptor;
        // A null partition list stays null rather than becoming empty; a non-null list is copied
        // into an immutable one.
        this.collectionPartitions = collectionPartitions == null ? null : ImmutableList.copyOf(collectionPartitions);
    }

    public String getId() {
        return id;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public RestFieldDescriptor getFieldDescriptor() {
        return fieldDescriptor;
    }

    /**
     * Returns null when the constructor received null, so callers must handle both cases.
     */
    public List<RestCollectionPartition> getCollectionPartitions() {
        return collectionPartitions;
    }
}
