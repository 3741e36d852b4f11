/*
 * Records the artifacts touched by each processed change while the migration status is anything
 * other than COMPLETED. Each artifact handle is stored against its integration through the
 * migration changed-artifacts storage service. Once the migration reports COMPLETED, changes are
 * no longer tracked.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.MigrationChangedArtifactsStorageService;
import com.selvovo.hub.migration.MigrationLifecycleController;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.artifact.event.ArtifactChangeTracker;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactsProcessedDuringMigrationArtifactChangeTracker implements ArtifactChangeTracker {

    private final MigrationChangedArtifactsStorageService migrationChangedArtifactsStorageService;
    private final MigrationLifecycleController migrationLifecycleController;

    @Inject
    ArtifactsProcessedDuringMigrationArtifactChangeTracker(MigrationChangedArtifactsStorageService migrationChangedArtifactsStorageService,
                                                           MigrationLifecycleController migrationLifecycleController) {
        this.migrationChangedArtifactsStorageService = migrationChangedArtifactsStorageService;
        this.migrationLifecycleController = migrationLifecycleController;
    }

    @Override
    public void trackArtifactChange(Integration integration, ArtifactEvent event, ArtifactChange change) {
        // The status is read again on every change, so tracking stops as soon as the controller
        // reports COMPLETED.
        if (migrationLifecycleController.getMigrationStatus() != ProcessStatus.COMPLETED) {
            // The source artifact is optional and stored only when present. The target artifact is
            // always stored.
            change.getSourceArtifact().ifPresent(handle -> store(integration, handle));
            store(integration, change.getTargetArtifact());
        }
    }

    private void store(Integration integration, ArtifactHandleWithSummary handleWithSummary) {
        // Only the handle is passed on; the summary is dropped.
        migrationChangedArtifactsStorageService.store(integration, handleWithSummary.getArtifactHandle());
    }
}
