/*
 * Mutable holder for one ARTIFACT_EVENT row during a migration: the decoded event, its artifact
 * changes, an optional error and the owning integration id, plus the deletion flag kept by the
 * base entry. The package-private fields are read directly by the migrator and the transformers.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;

import java.util.List;
import java.util.Optional;

class SqlArtifactEventMigratorEntry extends SqlStorageServiceMigratorEntry {

    ArtifactEvent event;
    List<ArtifactChange> artifactChanges;
    Optional<ApplicationError> error;
    /**
     * Written to INTEGRATION_ID on update, so it can differ from the value the row was read with.
     */
    String integrationId;

    SqlArtifactEventMigratorEntry(ArtifactEvent event, List<ArtifactChange> artifactChanges,
            Optional<ApplicationError> error, String integrationId, boolean markedForDeletion) {
        super(markedForDeletion);
        this.event = event;
        this.artifactChanges = artifactChanges;
        this.error = error;
        this.integrationId = integrationId;
    }
}
