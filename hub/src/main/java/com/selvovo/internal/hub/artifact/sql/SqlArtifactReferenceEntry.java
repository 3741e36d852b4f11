/*
 * Holds one row of the ARTIFACT_REFERENCE table as an immutable migration entry: its ID, owning
 * integration, serialized handle key, the handle itself, and the migrating and not-found flags.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;

class SqlArtifactReferenceEntry extends SqlStorageServiceMigratorEntry {

    final String id;
    final String integrationId;
    final String artifactHandleKey;
    final ArtifactHandle artifactHandle;
    final boolean migrating;
    final boolean notFound;

    SqlArtifactReferenceEntry(String id, String integrationId, String artifactHandleKey,
            ArtifactHandle artifactHandle, boolean migrating, boolean notFound) {
        super(false);
        // ID, integration ID, key and handle must all be present; a null fails fast with a
        // NullPointerException.
        this.id = Preconditions.checkNotNull(id);
        this.integrationId = Preconditions.checkNotNull(integrationId);
        this.artifactHandleKey = Preconditions.checkNotNull(artifactHandleKey);
        this.artifactHandle = Preconditions.checkNotNull(artifactHandle);
        this.migrating = migrating;
        this.notFound = notFound;
    }

    /**
     * The text shows the ID, integration ID, key and migrating flag, but leaves out the handle and
     * the not-found flag.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SqlArtifactReferenceEntry.class)
                .add("ID", id)
                .add("IID", integrationId)
                .add("AHKey", artifactHandleKey)
                .add("M", migrating).toString();
    }
}
