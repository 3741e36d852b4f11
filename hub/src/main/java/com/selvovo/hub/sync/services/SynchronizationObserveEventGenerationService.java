/*
 * Decides whether an observe event is raised for an artifact. It turns the partial artifact into a
 * handle and looks for a stored association between that handle and the integration, so only
 * artifacts already linked by that integration qualify.
 */
package com.selvovo.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.event.ObserveEventGenerationService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationObserveEventGenerationService implements ObserveEventGenerationService {
    private final ArtifactAssociationStorageService associationService;

    @Inject
    SynchronizationObserveEventGenerationService(ArtifactAssociationStorageService associationService) {
        // A null association service fails construction with a NullPointerException, not a later
        // lookup.
        this.associationService = Preconditions.checkNotNull(associationService);
    }

    @Override
    public boolean shouldGenerateObserveEvent(Integration integration, PartialArtifact partialArtifact) {
        // only generate events based on synchronized artifacts
        ArtifactHandle handle = partialArtifact.toHandle();
        // The Optional is present only when an association exists, and that alone gives the
        // answer.
        return associationService.retrieve(integration, handle).isPresent();
    }
}
