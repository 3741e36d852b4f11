/*
 * Spring component whose observe event check ignores both the integration and the artifact it is
 * given.
 */
package com.selvovo.hub.sync.services;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ObserveEventGenerationService;

import org.springframework.stereotype.Component;

/**
 * Raises an Observe Event for every artifact.
 */
@Component
public class TimeTrackingObserveEventGenerationService implements ObserveEventGenerationService {

    @Override
    public boolean shouldGenerateObserveEvent(Integration integration, PartialArtifact partialArtifact) {
        // No lookup or condition is involved, so the answer cannot vary with its arguments.
        return true;
    }
}
