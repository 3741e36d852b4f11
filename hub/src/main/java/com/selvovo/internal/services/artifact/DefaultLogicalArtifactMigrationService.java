/*
 * Migrates a logical artifact through LogicalArtifactMigrator when the migrator reports that
 * migration is required. The two public entry points, one with a repository handle and scope
 * supplier and one without, both feed a private method that carries those values as Optionals.
 * When no migration is required, an empty Optional is returned without creating a migrator.
 */
package com.selvovo.internal.services.artifact;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.services.artifact.LogicalArtifactMigrationService;

import java.util.Optional;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultLogicalArtifactMigrationService implements LogicalArtifactMigrationService {
    private final EntityMigrationService migrationService;

    @Inject
    DefaultLogicalArtifactMigrationService(EntityMigrationService migrationService) {
        this.migrationService = Preconditions.checkNotNull(migrationService);
    }

    @Override
    public Optional<LogicalArtifact> migrateLogicalArtifact(ArtifactRepositoryHandle repositoryHandle,
            Supplier<? extends Entity> scopeSupplier,
            LogicalArtifact logicalArtifact) {
        // All three arguments are checked up front with messages, so the Optional.of calls below
        // always receive non-null values.
        Preconditions.checkNotNull(repositoryHandle, "Must provide repositoryHandle");
        Preconditions.checkNotNull(scopeSupplier, "Must provide scopeSupplier");
        Preconditions.checkNotNull(logicalArtifact, "Must provide logicalArtifact");

        return migrateLogicalArtifact(logicalArtifact,
                Optional.of(repositoryHandle),
                Optional.of(scopeSupplier));
    }

    @Override
    public Optional<LogicalArtifact> migrateLogicalArtifact(LogicalArtifact logicalArtifact) {
        Preconditions.checkNotNull(logicalArtifact, "Must provide logicalArtifact");
        // The migrator receives empty Optionals for the repository handle and the scope supplier
        // on this path.
        return migrateLogicalArtifact(logicalArtifact,
                Optional.empty(),
                Optional.empty());
    }

    private Optional<LogicalArtifact> migrateLogicalArtifact(LogicalArtifact logicalArtifact,
            Optional<ArtifactRepositoryHandle> repositoryHandle,
            Optional<Supplier<? extends Entity>> scopeSupplier) {
        // A new migrator is built for each call around the given artifact, so no migration state
        // is shared between calls.
        if (LogicalArtifactMigrator.requiresMigration(logicalArtifact)) {
            LogicalArtifactMigrator logicalArtifactMigrator = new LogicalArtifactMigrator(migrationService,
                    logicalArtifact,
                    repositoryHandle,
                    scopeSupplier);
            return logicalArtifactMigrator.migrate();
        } else {
            return Optional.empty();
        }
    }
}
