/*
 * Artifact tracking service whose cached results can be cleared all at once.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.services.artifact.ArtifactTrackingService;

public interface CachingArtifactTrackingService extends ArtifactTrackingService {
    void evictAll();
}
