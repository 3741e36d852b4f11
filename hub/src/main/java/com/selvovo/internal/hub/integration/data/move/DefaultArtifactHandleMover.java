/*
 * Moves the artifact behind a handle by first resolving everything the lower-level ArtifactMover
 * needs. It looks up the source integration, then the stored artifact and its association for that
 * handle, then the integration's migration service. It delegates to ArtifactMover only when all of
 * these exist, and returns the handle of the moved artifact. A missing integration
 * (NotFoundException), stored artifact, association or migration service each yields an empty
 * Optional.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.ArtifactHandleMover;
import com.selvovo.hub.integration.data.move.ArtifactMover;
import com.selvovo.hub.integration.data.move.MigrationServiceRetriever;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;

import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactHandleMover implements ArtifactHandleMover {

    private final ArtifactMover artifactMover;
    private final ArtifactStorageService artifactStorageService;
    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final MigrationServiceRetriever migrationServiceRetriever;
    private final IntegrationService integrationService;
    private final Logger logger = LoggerFactory.getLogger(DefaultArtifactHandleMover.class);

    @Inject
    public DefaultArtifactHandleMover(ArtifactMover artifactMover, ArtifactStorageService artifactStorageService,
            ArtifactAssociationStorageService artifactAssociationStorageService,
            MigrationServiceRetriever migrationServiceRetriever, IntegrationService integrationService) {
        this.artifactMover = artifactMover;
        this.artifactStorageService = artifactStorageService;
        this.artifactAssociationStorageService = artifactAssociationStorageService;
        this.migrationServiceRetriever = migrationServiceRetriever;
        this.integrationService = integrationService;
    }

    /**
     * The result is also empty when the mover declines the artifact. Otherwise it carries the
     * handle read from the moved StoredArtifact, not the input handle.
     */
    @Override
    public Optional<ArtifactHandle> moveArtifactHandleToRepository(String sourceIntegrationId,
            ArtifactHandle artifactHandle, MoveIntegrationDataModel model) {
        Integration integration;
        try {
            // Only NotFoundException is caught and logged with its stack trace. Other failures
            // from retrieve propagate to the caller.
            integration = integrationService.retrieve(sourceIntegrationId);
        } catch (NotFoundException e) {
            logger.error("Integration with id = {} not found", sourceIntegrationId, e);
            return Optional.empty();
        }
        Optional<StoredArtifact> storedArtifact = artifactStorageService.retrieveArtifact(integration, artifactHandle);
        Optional<ArtifactAssociation> association =
                artifactAssociationStorageService.retrieve(integration, artifactHandle);
        // The association is fetched only to require that it exists and its content is not used,
        // so an artifact without an association is never moved.
        if (storedArtifact.isPresent() && association.isPresent()) {
            // Looked up by integration object after the artifact checks, so the lookup is skipped
            // for artifacts that cannot move.
            Optional<MigrationService> migrationService = migrationServiceRetriever.getMigrationService(integration);
            if (!migrationService.isPresent()) {
                return Optional.empty();
            } else {
                return artifactMover
                        .moveArtifactToRepository(storedArtifact.get(), model, migrationService.get()).map(StoredArtifact::getHandle);
            }
        } else {
            return Optional.empty();
        }
    }
}
