/*
 * Applies an ArtifactHandleChange to a migrator entry in three places: the handle stored on the
 * entry, the handle fields inside the artifact, and the logical artifact. The changed artifact
 * comes from copying the new handle's fields onto a working copy of the original. An entry where
 * neither the artifact nor the logical artifact changes maps to empty. Otherwise each part the
 * change did not cover keeps its original value.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.services.artifact.LogicalArtifactChangeApplier;

import java.util.Optional;
import java.util.function.Function;

public class ArtifactStorageProjectRenameTransformer extends
        SqlStorageServiceMigratorTransformer<SqlArtifactStorageMigratorEntry> {

    private final LogicalArtifactChangeApplier logicalArtifactChangeApplier;
    private final ArtifactHandleChange artifactHandleChange;

    ArtifactStorageProjectRenameTransformer(LogicalArtifactChangeApplier logicalArtifactChangeApplier,
            ArtifactHandleChange artifactHandleChange) {
        this.logicalArtifactChangeApplier = logicalArtifactChangeApplier;
        this.artifactHandleChange = artifactHandleChange;
    }

    @Override
    public Function<SqlArtifactStorageMigratorEntry, Optional<SqlArtifactStorageMigratorEntry>> transform() {
        return entry -> {
            // The change is tested against the handle derived from the artifact itself, not
            // against entry.artifactHandle; an empty result means the change does not cover this
            // artifact.
            Optional<Artifact> changedArtifact = artifactHandleChange.apply(entry.artifact.toHandle()).map(
                    handle -> applyChangedHandleToArtifact(entry.artifact, handle));

            Optional<LogicalArtifact> changedLogicalArtifact = logicalArtifactChangeApplier.apply(
                    artifactHandleChange, entry.logicalArtifact);

            // Only the artifact and the logical artifact decide this. An entry whose stored handle
            // alone would match the change still yields empty.
            if (!changedArtifact.isPresent() && !changedLogicalArtifact.isPresent()) {
                return Optional.empty();
            }

            return Optional
                    .of(createMigratedEntry(artifactHandleChange.apply(entry.artifactHandle).orElse(
                            entry.artifactHandle), changedArtifact.orElse(entry.artifact), changedLogicalArtifact
                            .orElse(entry.logicalArtifact), entry));
        };
    }

    private Artifact applyChangedHandleToArtifact(Artifact artifact, ArtifactHandle changedArtifactHandle) {
        ArtifactWorkingCopy copy = artifact.createWorkingCopy();
        // The copy is limited to equivalent fields and skips fields the target lacks, so the
        // working copy's other attributes keep their original values.
        EntityAttributeCopier.from(changedArtifactHandle).to(copy).equivalentFieldsOnly().skipMissingTargetFields()
                .copy();

        return copy.toArtifact();
    }

    private SqlArtifactStorageMigratorEntry createMigratedEntry(ArtifactHandle changedHandle,
            Artifact changedArtifact, LogicalArtifact changedLogicalArtifact, SqlArtifactStorageMigratorEntry entry) {
        return new SqlArtifactStorageMigratorEntry(false, entry.artifactReferenceId, changedHandle, entry.integrationId, changedArtifact,
                changedLogicalArtifact);
    }
}
