/*
 * Offers static factories that choose the scope implementation. A repository handle or collection
 * partitions give a DefaultSearchScope, while a repository handle with explicit schema scopes
 * gives an ArtifactSchemaScopeSearchScope, which is the only kind the summary search accepts.
 */
package com.selvovo.hub.collection.artifacts.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.internal.hub.collection.artifacts.search.ArtifactSchemaScopeSearchScope;
import com.selvovo.internal.hub.collection.artifacts.search.DefaultSearchScope;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

/**
 * A scope provider to provide the list of {@link ArtifactSchemaScope artifact schema scopes} to search.
 */
public interface SearchScope {

    static SearchScope inRepository(ArtifactRepositoryHandle repositoryHandle) {
        return new DefaultSearchScope(repositoryHandle);
    }

    static SearchScope inCollectionPartition(CollectionPartition collectionPartition) {
        Preconditions.checkNotNull(collectionPartition, "Must provide a collectionPartition");
        // A single partition is wrapped in a one-element list so that it shares the partition-list
        // constructor.
        return new DefaultSearchScope(Collections.singletonList(collectionPartition));
    }

    /**
     * Unlike inArtifactSchemaScopes, this factory does not check for an empty list.
     */
    static SearchScope inCollectionPartitions(List<CollectionPartition> collectionPartitions) {
        return new DefaultSearchScope(collectionPartitions);
    }

    static SearchScope inArtifactSchemaScope(@NonNull ArtifactRepositoryHandle repositoryHandle,
            @NonNull ArtifactSchemaScope artifactSchemaScope) {
        // List.of rejects a null element and builds an unmodifiable one-element list.
        return new ArtifactSchemaScopeSearchScope(repositoryHandle, List.of(artifactSchemaScope));
    }

    static SearchScope inArtifactSchemaScopes(@NonNull ArtifactRepositoryHandle repositoryHandle,
            @NonNull List<ArtifactSchemaScope> artifactSchemaScopes) {
        // An empty list is rejected with IllegalArgumentException, so a scope built here always
        // holds at least one schema scope.
        Preconditions.checkArgument(!artifactSchemaScopes.isEmpty(), "Must provide at least one artifactSchemaScope");
        return new ArtifactSchemaScopeSearchScope(repositoryHandle, artifactSchemaScopes);
    }
}
