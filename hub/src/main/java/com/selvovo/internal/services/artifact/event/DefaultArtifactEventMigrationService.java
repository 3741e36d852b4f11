/*
 * Rewrites stored artifact events and storage entries through the migration services, returning
 * empty when nothing changed. Entry migration handles the event, the error and the artifact change
 * list independently, then copies the entry and replaces only the parts that came back present.
 * Event migration handles the source context and the handle, and then either the delta of a delta
 * event or the logical artifact. It reports a change by reference identity against the input.
 * Delta migration with a handle resolves the scoping artifact lazily and shares that lookup
 * between both sides of the delta.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntryBuilder;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.services.artifact.LogicalArtifactMigrationService;
import com.selvovo.services.artifact.event.ArtifactChangesMigrationService;
import com.selvovo.services.artifact.event.ArtifactEventMigrationService;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultArtifactEventMigrationService implements ArtifactEventMigrationService {

    private final EntityMigrationService migrationService;
    private final LogicalArtifactMigrationService logicalArtifactMigrationService;
    private final ArtifactChangesMigrationService artifactChangesMigrationService;
    private final ArtifactProvider artifactProvider;

    @Inject
    DefaultArtifactEventMigrationService(EntityMigrationService migrationService,
            LogicalArtifactMigrationService logicalArtifactMigrationService,
            ArtifactChangesMigrationService artifactChangesMigrationService, ArtifactProvider artifactProvider) {
        this.migrationService = checkNotNull(migrationService);
        this.logicalArtifactMigrationService = checkNotNull(logicalArtifactMigrationService);
        this.artifactChangesMigrationService = checkNotNull(artifactChangesMigrationService);
        this.artifactProvider = checkNotNull(artifactProvider);
    }

    @Override
    public Optional<ArtifactEventStorageEntry> migrate(ArtifactEventStorageEntry entry) {
        checkNotNull(entry, "Must provide an entry");

        Optional<ArtifactEvent> event = migrate(entry.getArtifactEvent());
        Optional<ApplicationError> error = migrateError(entry.getError());
        Optional<List<ArtifactChange>> artifactChanges = artifactChangesMigrationService.migrate(entry
                .getArtifactChanges());

        // Empty means none of the three parts produced a migrated value, so the entry needs no
        // rewrite.
        if (!event.isPresent() && !error.isPresent() && !artifactChanges.isPresent()) {
            return Optional.empty();
        }

        // The copy keeps every field not overwritten below.
        ArtifactEventStorageEntryBuilder builder = entry.copy();

        if (error.isPresent()) {
            builder.error(error);
        }

        if (event.isPresent()) {
            builder.artifactEvent(event.get());
        }

        if (artifactChanges.isPresent()) {
            builder.artifactChanges(artifactChanges.get());
        }

        return Optional.of(builder.create());
    }

    @Override
    public Optional<ArtifactEvent> migrate(ArtifactEvent artifactEvent) {
        checkNotNull(artifactEvent, "Must provide an artifactEvent");

        Optional<HubContext> migratedSourceContext = migrationService.migrateHubContext(artifactEvent
                .getSourceContext());
        Optional<ArtifactHandle> migratedHandle = migrateArtifactHandle(artifactEvent.getArtifactHandle());

        // Each with-call replaces this reference. The identity check at the end reports empty only
        // when no with-call ran or each one returned the same instance.
        ArtifactEvent migratedEvent = artifactEvent;

        if (migratedSourceContext.isPresent()) {
            migratedEvent = migratedEvent.withSourceContext(migratedSourceContext.get());
        }
        if (migratedHandle.isPresent()) {
            migratedEvent = migratedEvent.withArtifactHandle(migratedHandle.get());
        }

        // Delta events always go through withDelta, even when migrateDelta hands back the original
        // delta. Other events get logical-artifact migration only when they have a logical
        // artifact.
        if (migratedEvent instanceof ArtifactDeltaEvent) {
            ArtifactDeltaEvent deltaEvent = (ArtifactDeltaEvent) migratedEvent;
            migratedEvent = deltaEvent.withDelta(migrateDelta(deltaEvent.getArtifactHandle(), deltaEvent.getDelta()));
        } else if (migratedEvent.getLogicalArtifact().isPresent()) {
            Optional<LogicalArtifact> migratedLogicalArtifact = migrateLogicalArtifact(artifactEvent
                    .getLogicalArtifact());
            if (migratedLogicalArtifact.isPresent()) {
                migratedEvent = migratedEvent.withLogicalArtifact(migratedLogicalArtifact.get());
            }
        }

        return (migratedEvent == artifactEvent) ? Optional.empty() : Optional.of(migratedEvent);
    }

    /**
     * With a handle, both artifacts are migrated against the handle's repository. Without one,
     * they get plain migration. A new delta is built only when both sides migrate; for example, if
     * only the current artifact migrates, the original delta is returned unchanged.
     */
    private LogicalArtifactDelta migrateDelta(Optional<ArtifactHandle> handle, LogicalArtifactDelta originalDelta) {
        Optional<LogicalArtifact> migratedArtifact;
        Optional<LogicalArtifact> migratedOriginalArtifact;
        if (handle.isPresent()) {
            ArtifactRepositoryHandle repositoryHandle = handle.get().getRepositoryHandle();
            try {
                // Created once per delta and passed to both migration calls below.
                Supplier<Artifact> scopeSupplier = scopeSupplier(handle.get());
                migratedArtifact = logicalArtifactMigrationService.migrateLogicalArtifact(repositoryHandle,
                        scopeSupplier, originalDelta.getArtifact());
                migratedOriginalArtifact = logicalArtifactMigrationService.migrateLogicalArtifact(repositoryHandle,
                        scopeSupplier, originalDelta.getOriginalArtifact());

            } catch (InvalidArtifactEventException e) {
                // we could not fully resolve the migrated artifact, so just return the original
                return originalDelta;
            }
        } else {
            migratedArtifact = logicalArtifactMigrationService.migrateLogicalArtifact(originalDelta.getArtifact());
            migratedOriginalArtifact = logicalArtifactMigrationService.migrateLogicalArtifact(originalDelta
                    .getOriginalArtifact());
        }

        if (migratedArtifact.isPresent() && migratedOriginalArtifact.isPresent()) {
            return LogicalArtifactDelta.create(migratedArtifact.get(), migratedOriginalArtifact.get());
        } else {
            return originalDelta;
        }

    }

    private Supplier<Artifact> scopeSupplier(ArtifactHandle handle) {
        // the supplier method uses the atomic reference so that lookups are lazy and if the supplier is called
        // multiple times over the course of migrating an event, its cached artifact is used
        AtomicReference<Artifact> artifact = new AtomicReference<>();
        return () -> {
            // Null doubles as "not fetched yet", so a null from the provider means the lookup is
            // repeated on the next call.
            if (artifact.get() == null) {
                artifact.set(artifactProvider.retrieveArtifact(handle));
            }
            return artifact.get();
        };
    }

    private Optional<ArtifactHandle> migrateArtifactHandle(Optional<ArtifactHandle> artifactHandle) {
        // An absent handle gives an absent result without calling the migration service.
        return artifactHandle.flatMap(h -> migrationService.migrateArtifactHandle(h));
    }

    private Optional<ApplicationError> migrateError(Optional<ApplicationError> error) {
        // An absent error gives an absent result without calling the migration service.
        return error.flatMap(e -> migrationService.migrateApplicationError(e));
    }

    private Optional<LogicalArtifact> migrateLogicalArtifact(Optional<LogicalArtifact> logicalArtifact) {
        // An absent logical artifact gives an absent result without calling the migration service.
        return logicalArtifact.flatMap(a -> logicalArtifactMigrationService.migrateLogicalArtifact(a));
    }
}
