package com.selvovo.hub.referenced.artifacts.storage;

import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;

/**
 * Factory for creating {@link ArtifactSearchResultCache}s based on a specific {@link ArtifactSearchResultScope}.
 */
public interface ArtifactSearchResultCacheFactory {

    /**
     * Constructs or retrieves an {@link ArtifactSearchResultCache} for the given {@link ArtifactSearchResultScope}.
     * 
     * @param searchScope
     *            search scope for the returned cache
     * @return {@link ArtifactSearchResultCache} instance
     */
    ArtifactSearchResultCache create(ArtifactSearchResultScope searchScope);

}
