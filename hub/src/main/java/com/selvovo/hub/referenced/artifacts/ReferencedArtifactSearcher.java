package com.selvovo.hub.referenced.artifacts;

import java.util.Optional;

/**
 * A strategy for searching for a referenced artifact given a scoping and a {@code formattedId}.
 * 
 */
public interface ReferencedArtifactSearcher {

    /**
     * @param formattedId to scope the search by
     * @return a result if a referenced artifact with {@code formattedId} exists in the scope
     */
    Optional<ArtifactSearchResult> searchForArtifact(ArtifactSearchResultScope searchScope, String formattedId);

}
