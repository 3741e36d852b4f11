/*
 * Turns an artifact handle change into a migration transform over artifact reference entries. Each
 * entry's handle is passed to the change; when the change yields a new handle, a replacement entry
 * is built with the same ID and integration, a key serialized from the new handle, and both flags
 * cleared.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;

import java.util.Optional;
import java.util.function.Function;

class SqlArtifactReferenceHandleChanger extends SqlStorageServiceMigratorTransformer<SqlArtifactReferenceEntry> {

    private final ArtifactHandleChange artifactHandleChange;
    private final ArtifactHandleKeySerializer handleKeySerializer;

    SqlArtifactReferenceHandleChanger(
            ArtifactHandleChange artifactHandleChange,
            ArtifactHandleKeySerializer handleKeySerializer) {
        this.artifactHandleChange = artifactHandleChange;
        this.handleKeySerializer = handleKeySerializer;
    }

    @Override
    public Function<SqlArtifactReferenceEntry, Optional<SqlArtifactReferenceEntry>> transform() {
        return sqlArtifactEntry -> {
            // An empty result from the change gives an empty result for the entry; only a present
            // handle produces a migrated entry.
            Optional<ArtifactHandle> changedHandle = artifactHandleChange.apply(sqlArtifactEntry.artifactHandle);
            return changedHandle.map(artifactHandle -> createMigratedEntry(sqlArtifactEntry, artifactHandle));
        };
    }

    /**
     * The key is recomputed from the new handle so that it matches the handle stored beside it,
     * and migrating and notFound are reset to false.
     */
    private SqlArtifactReferenceEntry createMigratedEntry(SqlArtifactReferenceEntry entry,
            ArtifactHandle migratedArtifactHandle) {
        return new SqlArtifactReferenceEntry(entry.id,
                entry.integrationId,
                handleKeySerializer.createKey(migratedArtifactHandle),
                migratedArtifactHandle,
                false,
                false);
    }

}
