package com.selvovo.hub.referenced.artifacts.storage;

import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;

import java.util.Optional;

/**
 * Storage for {@link ArtifactSearchResult}s.
 */
public interface ArtifactSearchResultCache {

    /**
     * Stores the given {@link ArtifactSearchResult} for future lookup.
     * 
     * @param searchResult
     *            search result to store
     */
    void store(ArtifactSearchResult searchResult);

    /**
     * Finds the most recent {@link ArtifactSearchResult} in this cache, if any.
     * 
     * @return {@link Optional} populated with the latest {@link ArtifactSearchResult}, if any
     */
    Optional<ArtifactSearchResult> findMostRecent();

    /**
     * Looks up a {@link ArtifactSearchResult} in this cache whose {@link ArtifactSearchResult#getFormattedId()} is
     * equivalent to the given formatted identifier.
     * 
     * @param formattedIdCandidate
     *            formatted identifier candidate
     * @return {@link Optional} result, populated if an identically-formatted result was found
     */
    Optional<ArtifactSearchResult> lookup(String formattedIdCandidate);

    /**
     * Expires all entries from this cache.
     */
    void expire();

}
