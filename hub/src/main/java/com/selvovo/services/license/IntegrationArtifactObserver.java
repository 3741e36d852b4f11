/*
 * Callback that IntegrationArtifactObserverExecutor invokes, passing the source entity and target
 * artifact it receives.
 */
package com.selvovo.services.license;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;

public interface IntegrationArtifactObserver {
    void artifactProcessedWithChanges(Entity source, Artifact target);
}
