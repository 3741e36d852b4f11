/*
 * Applies an ArtifactHandleChange to the logical artifact of each migrator entry, and leaves the
 * entry's artifact, handle and integration id untouched. When LogicalArtifactChangeApplier reports
 * no change, the entry maps to an empty result. SqlArtifactStorageArtifactHandleDataStore runs
 * this transformer over integrations that share repository handles with the change but are not
 * directly affected by it.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.services.artifact.LogicalArtifactChangeApplier;

import java.util.Optional;
import java.util.function.Function;

public class ArtifactStorageProjectRenameArtifactLinkTransformer extends
        SqlStorageServiceMigratorTransformer<SqlArtifactStorageMigratorEntry> {

    private final LogicalArtifactChangeApplier logicalArtifactChangeApplier;
    private final ArtifactHandleChange artifactHandleChange;

    /**
     * Package-private, so code outside this package obtains instances through the factory, one per
     * handle change.
     */
    ArtifactStorageProjectRenameArtifactLinkTransformer(LogicalArtifactChangeApplier logicalArtifactChangeApplier,
            ArtifactHandleChange artifactHandleChange) {
        this.logicalArtifactChangeApplier = logicalArtifactChangeApplier;
        this.artifactHandleChange = artifactHandleChange;
    }

    @Override
    public Function<SqlArtifactStorageMigratorEntry, Optional<SqlArtifactStorageMigratorEntry>> transform() {
        return entry -> logicalArtifactChangeApplier.apply(artifactHandleChange, entry.logicalArtifact).map(
                changedLogicalArtifact -> createMigratedEntry(changedLogicalArtifact, entry));
    }

    /**
     * Only the logical artifact is replaced; the rebuilt entry passes false as its first argument,
     * as the other transformers here do.
     */
    private SqlArtifactStorageMigratorEntry createMigratedEntry(LogicalArtifact changedLogicalArtifact,
            SqlArtifactStorageMigratorEntry entry) {
        return new SqlArtifactStorageMigratorEntry(false, entry.artifactReferenceId, entry.artifactHandle,
                entry.integrationId, entry.artifact, changedLogicalArtifact);
    }
}
