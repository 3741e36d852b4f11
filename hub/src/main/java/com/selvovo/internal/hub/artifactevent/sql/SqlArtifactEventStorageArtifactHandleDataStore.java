/*
 * Applies an artifact handle change to the stored artifact events of every integration the change
 * affects. apply asks ArtifactHandleChangeConsequenceService for those integrations and runs one
 * SqlArtifactEventMigrator pass per integration, each reported as one unit of progress. The
 * transformer maps each event's handle through the change and, for delta events, maps the delta
 * through LogicalArtifactDeltaChangeApplier. An entry is returned only when the handle or the
 * delta changed; otherwise the result is empty. The integration id, artifact changes and error are
 * carried over unchanged.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeConsequenceService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleDataStore;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.metrics.MetricsName;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventStorageArtifactHandleDataStore implements ArtifactHandleDataStore {
    private static final MetricsName METRIC_HANDLE_CHANGE = MetricsName
            .name(SqlArtifactEventStorageArtifactHandleDataStore.class);

    private final LogicalArtifactDeltaChangeApplier changeApplier;
    private final ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService;
    private final SqlArtifactEventMigrator eventMigrator;

    @Inject
    public SqlArtifactEventStorageArtifactHandleDataStore(LogicalArtifactDeltaChangeApplier changeApplier,
            ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService,
            SqlArtifactEventMigrator eventMigrator) {
        this.changeApplier = changeApplier;
        this.artifactHandleChangeConsequenceService = artifactHandleChangeConsequenceService;
        this.eventMigrator = eventMigrator;
    }

    @Override
    public void apply(ArtifactHandleChange change, ProgressTracker progressTracker) {
        Preconditions.checkNotNull(change);
        List<Integration> affected = artifactHandleChangeConsequenceService.getAffectedIntegrations(change);

        // The progress is sized to the number of affected integrations, and try-with-resources
        // closes it even if a migration throws.
        try (Progress start = progressTracker.start(affected.size())) {
            for (Integration integration : affected) {
                // Each pass gets statements for a single integration id, so it selects only that
                // integration's rows.
                eventMigrator.migrate(METRIC_HANDLE_CHANGE, start.trackSubtask(1),
                        new SqlArtifactEventMigratorStatements(ImmutableList.of(integration.getId())),
                        createTransformer(change));
            }
        }
    }

    private SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry> createTransformer(
            final ArtifactHandleChange change) {
        return new SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry>() {
            @Override
            public Function<SqlArtifactEventMigratorEntry, Optional<SqlArtifactEventMigratorEntry>> transform() {
                return new Function<SqlArtifactEventMigratorEntry, Optional<SqlArtifactEventMigratorEntry>>() {
                    @Override
                    public Optional<SqlArtifactEventMigratorEntry> apply(SqlArtifactEventMigratorEntry entry) {
                        // Empty when the event has no handle or when the change does not apply to
                        // it.
                        Optional<ArtifactHandle> changedArtifactHandle = entry.event.getArtifactHandle().flatMap(
                                change::apply);
                        Optional<ArtifactEvent> changedArtifactEvent = computeChangedArtifactEvent(change,
                                changedArtifactHandle, entry.event);
                        // When nothing changed the result is empty, and the row is left as it is.
                        return changedArtifactEvent.map(e -> new SqlArtifactEventMigratorEntry(e, entry.artifactChanges,
                                entry.error, entry.integrationId, false));
                    }
                };
            }
        };
    }

    /**
     * Example: a plain event with a changed handle comes back with the new handle, and one with an
     * unchanged handle gives empty. A delta event with a changed delta gets the new delta on top
     * of the handle-updated event, or on top of the original event if the handle did not change.
     */
    private Optional<ArtifactEvent> computeChangedArtifactEvent(ArtifactHandleChange change,
            Optional<ArtifactHandle> changedArtifactHandle, ArtifactEvent event) {
        Optional<ArtifactEvent> changedEvent = changedArtifactHandle.map(event::withArtifactHandle);
        if (event instanceof ArtifactDeltaEvent) {
            // The cast requires withArtifactHandle on a delta event to return an
            // ArtifactDeltaEvent; otherwise it throws ClassCastException.
            ArtifactDeltaEvent deltaEvent = (ArtifactDeltaEvent) changedEvent.orElse(event);
            // The delta is taken from the handle-updated event when there is one, so both changes
            // end up in the result.
            Optional<LogicalArtifactDelta> changedDelta = changeApplier.apply(change, deltaEvent.getDelta());
            // A changed delta replaces the event; if the delta is unchanged, the event with the
            // changed handle, if any, is kept.
            if (changedDelta.isPresent()) {
                changedEvent = changedDelta.map(deltaEvent::withDelta);
            }
        }
        return changedEvent;
    }
}
