package com.selvovo.internal.hub.sync.testmanagement;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.Integration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A component responsible for identifying the source and target collections of an integration based on the provided
 * artifact.
 */
@Component
class IntegrationRepositoryCollectionEndpointIdentifier {

    private final RepositoryCollectionService collectionService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;

    @Inject
    IntegrationRepositoryCollectionEndpointIdentifier(RepositoryCollectionService collectionService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService) {
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.collectionService = collectionService;
    }

    /**
     * Retrieves the source repository collection for the provided integration based on the provided artifact. The
     * artifact is inspected to find its originating repository. If none of the repositories match, then the right
     * collection is assumed. If both repositories match, then the left collection is assumed.
     */
    public RepositoryCollection getSourceCollection(Integration integration, Artifact artifact) {
        // Both directions require exactly one collection id per side, so getLast below picks that
        // single id; an integration with zero or several ids on a side fails here with
        // IllegalArgumentException.
        checkCollectionsNotEmpty(integration);
        RepositoryCollection leftCollection =
                collectionService.retrieve(Iterables.getLast(integration.getLeftCollectionIds()));
        RepositoryCollection rightCollection =
                collectionService.retrieve(Iterables.getLast(integration.getRightCollectionIds()));
        // Only membership in the left collection is tested. An artifact in both collections counts
        // as left-sourced, and one in neither falls through to the right collection.
        if (repositoryCollectionArtifactService.inCollection(leftCollection, artifact)) {
            return leftCollection;
        }
        return rightCollection;
    }

    /**
     * Retrieves the target repository collection for the provided integration based on the provided artifact. The
     * artifact is inspected to find its originating repository. If none of the repositories match, then the left
     * collection is assumed. If both repositories match, then the right collection is assumed.
     */
    public RepositoryCollection getTargetCollection(Integration integration, Artifact artifact) {
        checkCollectionsNotEmpty(integration);
        RepositoryCollection leftCollection =
                collectionService.retrieve(Iterables.getLast(integration.getLeftCollectionIds()));
        RepositoryCollection rightCollection =
                collectionService.retrieve(Iterables.getLast(integration.getRightCollectionIds()));
        // This is the mirror of getSourceCollection: the target is whichever side the source was
        // not. An artifact outside the left collection targets the left, so an artifact in neither
        // collection gets the left as target and the right as source.
        if (!repositoryCollectionArtifactService.inCollection(leftCollection, artifact)) {
            return leftCollection;
        }
        return rightCollection;
    }

    /**
     * The name says "not empty", but the check demands exactly one id per side. Two ids on one
     * side fail here just as zero do.
     */
    private void checkCollectionsNotEmpty(Integration integration) {
        Preconditions.checkArgument(integration.getLeftCollectionIds().size() == 1,
                "Left collections must have exactly 1 collection id.");
        Preconditions.checkArgument(integration.getRightCollectionIds().size() == 1,
                "Right collections must have exactly 1 collection id.");
    }

}
