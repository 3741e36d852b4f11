/*
 * Migrates the stored artifact events of one integration by running each stored row through the
 * event, artifact-change and application-error migration services. migrate opens a 100-unit
 * progress. On non-hosted deployments it first deletes OBSERVE events that were never processed,
 * which reports 1 unit. It then gives SqlArtifactEventMigrator the other 99 units, a statements
 * object scoped to the integration id and a transformer. The transformer returns an empty Optional
 * for rows that need no change and a rebuilt entry for rows that do.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;
import com.selvovo.services.artifact.event.ArtifactChangesMigrationService;
import com.selvovo.services.artifact.event.ArtifactEventMigrationService;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SqlArtifactEventStorageMigrationService implements IntegrationMigratablePersistenceStore {

	/**
	 * Metric name under which the main migration pass is recorded by eventMigrator.
	 */
	private static final MetricsName METRIC_MIGRATION = MetricsName.name(SqlArtifactEventStorageMigrationService.class);
	/**
	 * Separate metric name for the delete of unprocessed observe events, so its timing is recorded
	 * apart from the migration pass.
	 */
	private static final MetricsName METRIC_CLEAN_UP_OBSERVE_EVENTS = MetricsName
			.name(SqlArtifactEventStorageMigrationService.class, "clean-up-observe-events");

	private final Logger logger;
	private final SqlOperationExecutor sqlExecutor;
	private final ArtifactEventMigrationService migrationService;
	private final ArtifactChangesMigrationService artifactChangesMigrationService;
	private final EntityMigrationService entityMigrationService;
	private final SqlArtifactEventMigrator eventMigrator;
	private final DeploymentEnvironmentService deploymentEnvironmentService;

	/**
	 * Injection constructor; it delegates to the full constructor with a logger named after this
	 * class.
	 */
	@Inject
	SqlArtifactEventStorageMigrationService(final SqlOperationExecutor sqlExecutor,
			final ArtifactEventMigrationService migrationService,
			final ArtifactChangesMigrationService artifactChangesMigrationService,
			final EntityMigrationService entityMigrationService, final SqlArtifactEventMigrator eventMigrator,
			final DeploymentEnvironmentService deploymentEnvironmentService) {
		this(sqlExecutor, migrationService, artifactChangesMigrationService, entityMigrationService, eventMigrator,
				deploymentEnvironmentService, LoggerFactory.getLogger(SqlArtifactEventStorageMigrationService.class));
	}

	/**
	 * Full constructor that also takes the logger, so the caller decides where the cleanup log
	 * lines go.
	 */
	public SqlArtifactEventStorageMigrationService(final SqlOperationExecutor sqlExecutor,
			final ArtifactEventMigrationService migrationService,
			final ArtifactChangesMigrationService artifactChangesMigrationService,
			final EntityMigrationService entityMigrationService, final SqlArtifactEventMigrator eventMigrator,
			final DeploymentEnvironmentService deploymentEnvironmentService, final Logger logger) {
		this.sqlExecutor = sqlExecutor;
		this.migrationService = migrationService;
		this.artifactChangesMigrationService = artifactChangesMigrationService;
		this.entityMigrationService = entityMigrationService;
		this.eventMigrator = eventMigrator;
		this.deploymentEnvironmentService = deploymentEnvironmentService;
		this.logger = logger;
	}

	@Override
	public void migrate(final Integration integration, final ProgressTracker progressTracker) {
		// Work budget split as 1 unit for the observe-event cleanup plus 99 for the migrator
		// subtask, giving 1 + 99 = 100; on hosted deployments the cleanup is skipped and its unit
		// is never reported here.
		final int totalWork = 100;

		// The same integration-scoped statements feed both the cleanup delete and the migrator, so
		// both steps touch only this integration's rows.
		final SqlArtifactEventStorageMigrationStatements statements = new SqlArtifactEventStorageMigrationStatements(
				integration.getId());

		// try-with-resources closes the progress after both steps, including when either one
		// throws.
		try (Progress progress = progressTracker.start(totalWork)) {
			// Cleanup runs before migration, so the deleted observe events are not migrated.
			if (!deploymentEnvironmentService.get().isHosted()) {
				cleanUpObserveEvents(statements, integration, progress);
			}

			eventMigrator.migrate(METRIC_MIGRATION, progress.trackSubtask(totalWork - 1), statements,
					createTransformer());
		}
	}

	/**
	 * Builds the per-row function: each service returns an empty Optional when its part needs no
	 * migration, and a present value otherwise.
	 */
	private SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry> createTransformer() {
		return new SqlStorageServiceMigratorTransformer<SqlArtifactEventMigratorEntry>() {
			@Override
			public Function<SqlArtifactEventMigratorEntry, Optional<SqlArtifactEventMigratorEntry>> transform() {
				return (entry) -> {
					try {
						final Optional<ArtifactEvent> migratedEvent = migrationService.migrate(entry.event);
						final Optional<List<ArtifactChange>> migratedArtifactChanges = artifactChangesMigrationService
								.migrate(entry.artifactChanges);
						// flatMap keeps an absent error absent without calling the migration
						// service.
						final Optional<ApplicationError> migratedError = entry.error
								.flatMap(error -> entityMigrationService.migrateApplicationError(error));

						// A rebuilt entry is produced if any of the three parts changed. For
						// example, if only the event migrated, the entry holds the migrated event,
						// the original changes and the original error, with the flag false.
						if (migratedEvent.isPresent() || migratedArtifactChanges.isPresent()
								|| migratedError.isPresent()) {
							return Optional.of(new SqlArtifactEventMigratorEntry(
									migratedEvent.orElse(entry.event),
									migratedArtifactChanges.orElse(entry.artifactChanges),
									migratedError.isPresent() ? migratedError : entry.error,
									entry.integrationId,
									false));
						} else {
							// Nothing changed in any part, so the transformer reports no update
							// for this row.
							return Optional.empty();
						}
					} catch (ArtifactNotFoundException e) {
						// If any migration call cannot find an artifact, the row is returned with
						// all its original parts and the last constructor flag set to true instead
						// of false.
						return Optional.of(new SqlArtifactEventMigratorEntry(
								entry.event, entry.artifactChanges, entry.error, entry.integrationId, true));
					}
				};
			}
		};
	}

	/**
	 * Logs the start, runs the delete under its own metric through sqlExecutor, then logs how many
	 * rows were removed.
	 */
	private void cleanUpObserveEvents(final SqlArtifactEventStorageMigrationStatements statements,
			final Integration integration, final Progress progress) {
		logger.info(MessageFormat.format("Starting clean up of observe events for integration {0}",
				integration.getId()));
		// The count is the row count returned by executeUpdate in deleteObserveEvents.
		final int deletedEvents = sqlExecutor.execute(
				NamedSqlOperation.create(METRIC_CLEAN_UP_OBSERVE_EVENTS,
						(Connection connection) -> deleteObserveEvents(statements, connection, integration, progress)));
		logger.info(MessageFormat.format("Finished clean up of {0} observe events for integration {1}", deletedEvents,
				integration.getId()));
	}

	private int deleteObserveEvents(final SqlArtifactEventStorageMigrationStatements statements,
			final Connection connection,
			final Integration integration, final Progress progress) {
		final int deletedEvents = SqlStatementSupport.prepareStatement(connection,
				statements.deleteEventsByTypeWithZeroProcessingCountByIntegration(),
				target -> {
					// Parameter 1 is the event type and parameter 2 the integration id, matching
					// the placeholder order of the DELETE below.
					target.setString(1, ArtifactEvent.Type.OBSERVE.name());
					target.setString(2, integration.getId());
					return target.executeUpdate();
				});
		// Reports the single unit that migrate reserved for the cleanup, and only after the delete
		// has succeeded.
		progress.incrementWorkCompleted(1);
		return deletedEvents;
	}

	/**
	 * Extends the migrator statements, passing a one-element list holding the integration id, and
	 * adds the cleanup delete.
	 */
	static class SqlArtifactEventStorageMigrationStatements extends SqlArtifactEventMigratorStatements {

		SqlArtifactEventStorageMigrationStatements(final String integrationId) {
			super(ImmutableList.of(integrationId));
		}

		public String deleteEventsByTypeWithZeroProcessingCountByIntegration() {
			// Removes only rows of the bound type whose PROCESSING_COUNT is 0 and that belong to
			// the bound integration.
			return "DELETE FROM ARTIFACT_EVENT WHERE (EVENT_TYPE = ? AND PROCESSING_COUNT = 0) AND INTEGRATION_ID = ?";
		}
	}

}
