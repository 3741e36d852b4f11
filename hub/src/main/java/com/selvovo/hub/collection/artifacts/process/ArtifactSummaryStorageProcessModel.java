/*
 * Immutable value passed to each run of the summary storage process: the repository whose
 * summaries are gathered and the scope that the artifact searches are limited to.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.selvovo.hub.collection.artifacts.search.SearchScope;

public class ArtifactSummaryStorageProcessModel {
    
    private final String repositoryId;
    private final SearchScope searchScope;

    public ArtifactSummaryStorageProcessModel(String repositoryId, SearchScope searchScope) {
        this.repositoryId = repositoryId;
        this.searchScope = searchScope;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public SearchScope getSearchScope() {
        return searchScope;
    }
    
}
