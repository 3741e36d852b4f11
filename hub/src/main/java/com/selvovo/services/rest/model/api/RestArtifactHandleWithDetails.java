/*
 * Extends an artifact handle summary with the underlying entity, its connector, the repository
 * handle id, and an optional collection id, collection name and partition. The constructor builds
 * the summary part by reading each value from an existing summary object, then stores the extra
 * references as given, without null checks or copies.
 */
package com.selvovo.services.rest.model.api;

import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestConnector;
import com.selvovo.services.rest.model.RestEntity;

import org.eclipse.jdt.annotation.Nullable;

public class RestArtifactHandleWithDetails extends RestArtifactHandleWithSummary {
    private final RestEntity handle;
    private final RestConnector connector;
    private final String repositoryHandleId;
    @Nullable
    private final String repositoryCollectionId;
    @Nullable
    private final String repositoryCollectionName;
    @Nullable
    private final RestCollectionPartition collectionPartition;

    public RestArtifactHandleWithDetails(RestArtifactHandleWithSummary handleWithSummary, RestEntity handle,
            RestConnector connector, String repositoryHandleId, String repositoryCollectionId,
            String repositoryCollectionName, RestCollectionPartition collectionPartition) {
        // The summary's values pass back through the parent constructor, which reruns its null
        // checks on formattedId and identifierValues; a null handleWithSummary throws
        // NullPointerException at the first getter call.
        super(handleWithSummary.getFormattedId(), handleWithSummary.getUrl(), handleWithSummary.getRepositoryUrl(),
                handleWithSummary.getLabel(), handleWithSummary.getIdentifierValues());
        this.handle = handle;
        this.connector = connector;
        this.repositoryHandleId = repositoryHandleId;
        // The last three values may be null, and the matching getters are marked nullable; the
        // constructor stores them without checks.
        this.repositoryCollectionId = repositoryCollectionId;
        this.repositoryCollectionName = repositoryCollectionName;
        this.collectionPartition = collectionPartition;
    }

    public RestEntity getHandle() {
        return handle;
    }

    public RestConnector getConnector() {
        return connector;
    }

    public String getRepositoryHandleId() {
        return repositoryHandleId;
    }

    @Nullable
    public String getRepositoryCollectionId() {
        return repositoryCollectionId;
    }

    @Nullable
    public String getRepositoryCollectionName() {
        return repositoryCollectionName;
    }

    @Nullable
    public RestCollectionPartition getCollectionPartition() {
        return collectionPartition;
    }

}
