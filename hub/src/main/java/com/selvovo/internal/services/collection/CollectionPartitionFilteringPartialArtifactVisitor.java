/*
 * Visitor wrapper that passes to its delegate only the partial artifacts the collection partition
 * artifact service places in the given partition. Artifacts outside the partition are skipped
 * without stopping the visit.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;

public class CollectionPartitionFilteringPartialArtifactVisitor extends PartialArtifactVisitor {

    private final PartialArtifactVisitor delegate;
    private final CollectionPartition collectionPartition;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;

    CollectionPartitionFilteringPartialArtifactVisitor(CollectionPartition collectionPartition, PartialArtifactVisitor visitor, CollectionPartitionArtifactService collectionPartitionArtifactService) {
        this.collectionPartition = Preconditions.checkNotNull(collectionPartition);
        this.delegate = Preconditions.checkNotNull(visitor);
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
    }

    /**
     * An artifact outside the partition returns true and is never shown to the delegate; an
     * artifact inside it returns whatever the delegate returns.
     */
    @Override
    public boolean accept(PartialArtifact result) {
        if(collectionPartitionArtifactService.inPartition(collectionPartition, result)){
            return delegate.accept(result);
        }
        return true;
    }

    /**
     * Package-private access to the wrapped visitor.
     */
    PartialArtifactVisitor getDelegate(){
        return delegate;
    }

}
