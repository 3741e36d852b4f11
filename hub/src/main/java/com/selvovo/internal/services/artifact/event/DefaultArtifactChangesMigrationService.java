/*
 * Migrates the source and target handles of a list of artifact changes through the entity
 * migration service, rebuilding a change only when at least one of its handles was migrated. The
 * result is empty when nothing was migrated, which tells callers to keep the original list.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.artifact.event.ArtifactChangesMigrationService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultArtifactChangesMigrationService implements ArtifactChangesMigrationService {

    private final EntityMigrationService migrationService;
    private final Logger logger;

    @Inject
    DefaultArtifactChangesMigrationService(EntityMigrationService migrationService) {
        this(migrationService, LoggerFactory.getLogger(ArtifactChangesMigrationService.class));
    }

    DefaultArtifactChangesMigrationService(EntityMigrationService migrationService,
            Logger logger) {
        this.migrationService = checkNotNull(migrationService);
        this.logger = checkNotNull(logger);
    }

    @Override
    public Optional<List<ArtifactChange>> migrate(List<ArtifactChange> artifactChanges) {
        checkNotNull(artifactChanges, "Must provide artifactChanges");
        boolean hasMigration = false;
        ImmutableList.Builder<ArtifactChange> builder = ImmutableList.builder();
        // Order is preserved and unmigrated changes are kept as they are. For example, with three
        // changes of which only the second migrates, the result holds the original first, the
        // migrated second and the original third.
        for (ArtifactChange change : artifactChanges) {
            Optional<ArtifactChange> migratedChange = migrateArtifactChange(change);
            builder.add(migratedChange.orElse(change));
            hasMigration |= migratedChange.isPresent();
        }
        return hasMigration ? Optional.of(builder.build()) : Optional.empty();
    }

    private Optional<ArtifactChange> migrateArtifactChange(ArtifactChange artifactChange) {
        Optional<ArtifactHandleWithSummary> migratedSource =
                artifactChange.getSourceArtifact().flatMap(this::migrateSafely);
        Optional<ArtifactHandleWithSummary> migratedTarget = migrateSafely(artifactChange.getTargetArtifact());
        // When neither handle migrates, including a change with no source whose target does not
        // migrate, the change is reported as not migrated so migrate keeps the original.
        if (!migratedSource.isPresent() && !migratedTarget.isPresent()) {
            return Optional.empty();
        }
        return Optional.of(DefaultArtifactChange.create(
                artifactChange.getType(),
                migratedSource.map(s -> migratedSource).orElse(artifactChange.getSourceArtifact()),
                migratedTarget.orElse(artifactChange.getTargetArtifact()),
                artifactChange.getDescription()));
    }

    private Optional<ArtifactHandleWithSummary> migrateSafely(ArtifactHandleWithSummary original) {
        try {
            return migrationService.migrateArtifactHandleWithSummary(original);
        } catch (ConnectorException e) {
            logger.trace(MessageFormat.format("Skipping migration of handle: {0}", original), e);
            return Optional.empty();
        }
    }
}
