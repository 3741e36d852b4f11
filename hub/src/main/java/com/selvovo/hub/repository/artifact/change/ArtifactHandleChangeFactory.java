/*
 * Builds ArtifactHandleChange instances for a collection partition replacement, pairing the
 * original and replacement partitions with the artifact service locator and a HubContext created
 * from the original partition. The create method is the single way this class makes changes, and
 * each result is a CollectionPartitionArtifactHandleChange.
 */
package com.selvovo.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.hub.repository.artifact.change.CollectionPartitionArtifactHandleChange;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Factory for creating {@link ArtifactHandleChange} objects.
 * 
 */
@Component
public class ArtifactHandleChangeFactory {
    private final ArtifactServiceLocator artifactServiceLocator;
    private final HubContextService contextService;

    @Inject
    protected ArtifactHandleChangeFactory(ArtifactServiceLocator artifactServiceLocator,
            HubContextService contextService) {
        this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
        this.contextService = Preconditions.checkNotNull(contextService);
    }

    public ArtifactHandleChange create(CollectionPartition originalPartition,
            CollectionPartition replacementPartition) {
        // Only the original partition is checked here because the context is built from it; the
        // replacement partition is passed to the change's constructor as given.
        Preconditions.checkNotNull(originalPartition, "Must provide originalPartition");

        return new CollectionPartitionArtifactHandleChange(artifactServiceLocator, originalPartition,
                replacementPartition, contextService.create(originalPartition));
    }
}
