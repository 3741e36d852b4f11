/*
 * Turns each stored artifact reference entry into its migrated replacement. Entries not flagged as
 * migrating give an empty result. Flagged entries have their handle passed to the entity migration
 * service. If that service returns a handle, the entry is rebuilt with that handle and a key
 * derived from it, and the new and old handles are stored together. If the artifact is not found,
 * the entry keeps its handle but is marked not found.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.MigrationArtifactHandlesStorageService;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * {@link SqlStorageServiceMigratorTransformer} for {@link SqlArtifactReferenceEntry}. Runs artifact handles through the
 * {@link EntityMigrationService}. Entries whose artifact cannot be found are marked as not found.
 */
@Component
class SqlArtifactReferenceMigrator extends
        SqlStorageServiceMigratorTransformer<SqlArtifactReferenceEntry> {
    private final EntityMigrationService migrationService;
    private final ArtifactHandleKeySerializer handleKeySerializer;
    private final MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService;

    @Inject
    SqlArtifactReferenceMigrator(EntityMigrationService migrationService,
            ArtifactHandleKeySerializer handleKeySerializer,
            MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService) {
        this.migrationService = migrationService;
        this.handleKeySerializer = handleKeySerializer;
        this.migrationArtifactHandlesStorageService = migrationArtifactHandlesStorageService;
    }

    @Override
    public Function<SqlArtifactReferenceEntry, Optional<SqlArtifactReferenceEntry>> transform() {
        return (sqlArtifactEntry) -> {
            // The flag checked here comes from the fifth selected column, as read by readEntry.
            if (!sqlArtifactEntry.migrating) {
                // already migrated
                return Optional.empty();
            }

            return migrateEntry(sqlArtifactEntry);
        };
    }

    /**
     * An empty result from the migration service passes through unchanged and stores no handles.
     * Only a present result records the pairing of new and old handles.
     */
    private Optional<SqlArtifactReferenceEntry> migrateEntry(SqlArtifactReferenceEntry sqlArtifactEntry) {
        try {
            Optional<SqlArtifactReferenceEntry> migratedEntry = getMigratedEntry(sqlArtifactEntry);
            if (migratedEntry.isPresent()) {
                // Runs only once the migrated entry is built, so a not-found failure during
                // migration leaves no stored pair.
                storeArtifactHandles(sqlArtifactEntry, migratedEntry.get());
            }
            return migratedEntry;
        } catch (ArtifactNotFoundException e) {
            // the artifact could not be found - we should continue
            return createDeletedEntryFrom(sqlArtifactEntry);
        }
    }

    private Optional<SqlArtifactReferenceEntry> getMigratedEntry(SqlArtifactReferenceEntry sqlArtifactEntry) {
        // perform the migration
        return migrationService.migrateArtifactHandle(sqlArtifactEntry.artifactHandle).map(
                migratedArtifactHandle -> createMigratedEntry(sqlArtifactEntry, migratedArtifactHandle));
    }

    private void storeArtifactHandles(SqlArtifactReferenceEntry originalEntry, SqlArtifactReferenceEntry migratedEntry) {
        // store the migrated handle together with the original one
        migrationArtifactHandlesStorageService.store(migratedEntry.artifactHandle, originalEntry.artifactHandle);
    }

    private Optional<SqlArtifactReferenceEntry> createDeletedEntryFrom(SqlArtifactReferenceEntry entry) {
        // Keeps the ID, integration, key and handle unchanged and sets migrating to false and not
        // found to true.
        return Optional.<SqlArtifactReferenceEntry> of(new SqlArtifactReferenceEntry(entry.id, entry.integrationId,
                entry.artifactHandleKey, entry.artifactHandle, false, true));
    }

    private SqlArtifactReferenceEntry createMigratedEntry(SqlArtifactReferenceEntry entry,
            ArtifactHandle migratedArtifactHandle) {
        // The key is recomputed from the new handle, so key and handle stay consistent, and both
        // flags are cleared.
        return new SqlArtifactReferenceEntry(entry.id, entry.integrationId,
                handleKeySerializer.createKey(migratedArtifactHandle), migratedArtifactHandle, false, false);

    }
}
