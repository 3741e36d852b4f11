/*
 * Decides, for a given integration, whether a partial artifact should produce an observe event.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.integration.Integration;

public interface ObserveEventGenerationService {
    boolean shouldGenerateObserveEvent(Integration integration, PartialArtifact artifact);
}
