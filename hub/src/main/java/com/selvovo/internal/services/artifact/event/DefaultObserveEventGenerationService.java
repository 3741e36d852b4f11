package com.selvovo.internal.services.artifact.event;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ObserveEventGenerationService;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ObserveEventGenerationService}.  By default,
 * observe-only artifact changes do not generate artifact-change events.
 */
@Component
public class DefaultObserveEventGenerationService implements ObserveEventGenerationService {

    /**
     * Always false, so no observe event is generated for any integration or artifact.
     */
    @Override
    public boolean shouldGenerateObserveEvent(Integration integration, PartialArtifact partialArtifact) {
        return false;
    }

}
