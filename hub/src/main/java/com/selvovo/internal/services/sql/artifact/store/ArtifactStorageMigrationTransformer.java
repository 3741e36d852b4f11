/*
 * Rewrites the logical artifact of each SQL artifact storage migrator entry through
 * LogicalArtifactMigrationService, and keeps the entry's reference id, handle, integration id and
 * artifact as they are. An entry whose migration gives back nothing maps to an empty result
 * instead of a new entry. So does an entry whose artifact the service reports as not found.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.services.artifact.LogicalArtifactMigrationService;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactStorageMigrationTransformer extends
        SqlStorageServiceMigratorTransformer<SqlArtifactStorageMigratorEntry> {

    private final LogicalArtifactMigrationService logicalArtifactMigrationService;

    @Inject
    ArtifactStorageMigrationTransformer(LogicalArtifactMigrationService logicalArtifactMigrationService) {
        this.logicalArtifactMigrationService = logicalArtifactMigrationService;
    }

    @Override
    public Function<SqlArtifactStorageMigratorEntry, Optional<SqlArtifactStorageMigratorEntry>> transform() {
        // The rebuilt entry passes false as its first argument and swaps in only the migrated
        // logical artifact; it copies every other field from the incoming entry.
        return entry -> migrateLogicalArtifact(entry.artifact, entry.logicalArtifact)
                .map(
                        migratedLogicalArtifact -> new SqlArtifactStorageMigratorEntry(false,
                                entry.artifactReferenceId, entry.artifactHandle, entry.integrationId,
                                entry.artifact, migratedLogicalArtifact));
    }

    private Optional<LogicalArtifact> migrateLogicalArtifact(Artifact artifact, LogicalArtifact logicalArtifact) {
        try {
            // The artifact's repository handle goes to the service, together with a supplier that
            // returns the artifact instance the entry already holds.
            return logicalArtifactMigrationService.migrateLogicalArtifact(artifact.getRepositoryHandle(),
                    () -> artifact, logicalArtifact);
        } catch (ArtifactNotFoundException e) {
            // Catching ArtifactNotFoundException here gives that one entry an empty result and
            // keeps the exception from escaping the transform function.
            return Optional.empty();
        }
    }

}
