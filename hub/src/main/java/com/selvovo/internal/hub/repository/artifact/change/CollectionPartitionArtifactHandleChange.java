/*
 * Adapts the generic partition replacement change to ArtifactHandle by telling the base class how
 * to read a handle's repository handle, how to start a new builder and how to build the result. It
 * also carries the HubContext that the factory created from the original partition and returns it
 * as the cause context.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;

public class CollectionPartitionArtifactHandleChange extends
        CollectionPartitionReplacementHandleChange<ArtifactHandle, ArtifactHandleBuilder> implements
        ArtifactHandleChange {

    private final HubContext context;

    public CollectionPartitionArtifactHandleChange(ArtifactServiceLocator artifactServiceLocator,
            CollectionPartition originalPartition, CollectionPartition replacementPartition, HubContext context) {
        super(artifactServiceLocator, originalPartition, replacementPartition);
        // The context is required even though the scheduled process model never stores it, because
        // the factory creates it again for each change.
        this.context = Preconditions.checkNotNull(context, "Must provide context");
    }

    @Override
    public HubContext getCauseContext() {
        return context;
    }

    @Override
    protected ArtifactRepositoryHandle getRepositoryHandle(ArtifactHandle handle) {
        return handle.getRepositoryHandle();
    }

    @Override
    protected ArtifactHandleBuilder createMutableHandle(ArtifactHandle handle) {
        // The new builder starts from only the connector of the handle's artifact service and the
        // existing repository handle; nothing else from the old handle is copied here.
        return ArtifactHandle.builder(getArtifactService(handle).getConnector(), handle.getRepositoryHandle());
    }

    @Override
    protected ArtifactHandle createEntity(ArtifactHandleBuilder builder) {
        return builder.create();
    }
}
