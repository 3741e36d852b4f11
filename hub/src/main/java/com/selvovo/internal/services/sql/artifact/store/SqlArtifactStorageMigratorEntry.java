/*
 * Holds one decoded ARTIFACT_STATE row joined with its reference, passed between the reading and
 * writing steps of SqlArtifactStorageMigrator.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;

public class SqlArtifactStorageMigratorEntry extends SqlStorageServiceMigratorEntry {

    final String artifactReferenceId;
    final ArtifactHandle artifactHandle;
    final String integrationId;
    final Artifact artifact;
    final LogicalArtifact logicalArtifact;

    /**
     * Rejects a null for any of the five values with a NullPointerException, so the
     * package-private fields can be read without null checks. The deletion flag goes to the base
     * class.
     */
    protected SqlArtifactStorageMigratorEntry(boolean markedForDeletion, String artifactReferenceId,
            ArtifactHandle artifactHandle, String integrationId, Artifact artifact, LogicalArtifact logicalArtifact) {
        super(markedForDeletion);
        this.artifactReferenceId = Preconditions.checkNotNull(artifactReferenceId);
        this.artifactHandle = Preconditions.checkNotNull(artifactHandle);
        this.integrationId = Preconditions.checkNotNull(integrationId);
        this.artifact = Preconditions.checkNotNull(artifact);
        this.logicalArtifact = Preconditions.checkNotNull(logicalArtifact);
    }

}
