/*
 * Contract for storing artifacts in a summary cache, visiting cached entries per repository and
 * type, and pruning entries older than a cutoff.
 */
package com.selvovo.hub.transform.artifact;

import com.selvovo.artifacts.Artifact;

import java.time.Instant;

public interface ArtifactSummaryCacheStorageService {

    interface ArtifactSummaryCacheEntryVisitor {
        boolean accept(ArtifactSummaryCacheEntry entry);
    }

    void visit(String repositoryId, String typeId, ArtifactSummaryCacheEntryVisitor visitor);

    void store(Artifact artifact);

    void removeCacheEntriesCreatedBefore(String repositoryId, Instant timeCutoff);

}
