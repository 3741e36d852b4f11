/*
 * Runs the early-phase migration of persistence stores with a bounded number of retries and
 * records the outcome. migrate() calls performMigration up to MAX_TRIES times. Each attempt first
 * asks MigrationStateService whether migration is needed, then runs
 * migrateEarlyPhaseStoresAndSchedule through the HubExecutor, which hands back any failure as an
 * ApplicationError tagged with the persistence-migration source and a service-blocking impact.
 * Only a temporary connector failure, or a failure caused by a database connection problem, leads
 * to another attempt, after a delay taken from an API-limit exception when it carries one. A
 * successful attempt records the migration as done and removes earlier persistence-migration
 * errors.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.exceptions.DatabaseConnectionException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.migration.MigrationStateService;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service to migrate stores and record state of the migration.
 */
@Component
public class PersistenceStoreMigrationService {

	static final MetricsName MIGRATION_METRIC_NAME = MetricsName.name(PersistenceStoreMigrationService.class,
			"migration-early-phase");
	/**
	 * Counts every attempt in migrate(), including the first, not only the retries.
	 */
	static final int MAX_TRIES = 5;

	private final HubExecutor executor;
	private final PersistenceStoreMigrationRunner migratablePersistenceStoreRunner;
	private final MigrationStateService migrationStateService;
	private final Logger logger;
	private final MetricsService metricsService;
	private final ApplicationErrorService errorService;
	private final MigrationProgressLoggingService progressLoggingService;
	private final PersistenceStoreMigrationScheduler migrationScheduler;

	@Inject
	PersistenceStoreMigrationService(HubExecutor executor, PersistenceStoreMigrationRunner migratablePersistenceStoreRunner,
			MigrationStateService migrationStateService, MetricsService metricsService,
			ApplicationErrorService errorService, MigrationProgressLoggingService progressLoggingService,
			PersistenceStoreMigrationScheduler migrationScheduler) {
		// Delegates to the full constructor with a logger named after this class; the second
		// constructor accepts any logger in its place.
		this(executor, migratablePersistenceStoreRunner, migrationStateService, metricsService, errorService,
				progressLoggingService, migrationScheduler, LoggerFactory.getLogger(PersistenceStoreMigrationService.class));
	}

	PersistenceStoreMigrationService(HubExecutor executor, PersistenceStoreMigrationRunner migratablePersistenceStoreRunner,
			MigrationStateService migrationStateService, MetricsService metricsService,
			ApplicationErrorService errorService, MigrationProgressLoggingService progressLoggingService,
			PersistenceStoreMigrationScheduler migrationScheduler, Logger logger) {
		this.executor = checkNotNull(executor);
		this.migratablePersistenceStoreRunner = checkNotNull(migratablePersistenceStoreRunner);
		this.migrationStateService = checkNotNull(migrationStateService);
		this.metricsService = checkNotNull(metricsService);
		this.errorService = checkNotNull(errorService);
		this.progressLoggingService = checkNotNull(progressLoggingService);
		this.migrationScheduler = checkNotNull(migrationScheduler);
		this.logger = checkNotNull(logger);
	}

	/**
	 * Stops when an attempt succeeds, when migration is not needed, or when the failure is not
	 * retryable; with retryable failures that carry no delay, the five attempts run back to back.
	 */
	public void migrate() {
		for (int i = 0; i < MAX_TRIES; i++) {
			Optional<ApplicationError> error = performMigration();
			if (!shouldRetryMigration(error)) {
				return;
			}

			// Zero unless the failure is an ApiLimitExceededException that carries a retry delay.
			long retryDelay = getRetryDelay(error);

			// i + 1 is the 1-based number of the attempt that just failed, reported against
			// MAX_TRIES.
			progressLoggingService.attemptingRetry(logger, i + 1, MAX_TRIES, retryDelay);
			waitFor(retryDelay);
		}
	}

	/**
	 * Blocks the calling thread for delay milliseconds; Thread.sleep is run through
	 * CheckedExecutor.run because it throws the checked InterruptedException.
	 */
	void waitFor(long delay) {
		CheckedExecutor.run(() -> Thread.sleep(delay));
	}

	private Optional<ApplicationError> performMigration() {
		// When the state service reports nothing to migrate, an empty Optional is returned, which
		// migrate() treats as success and stops.
		if (migrationStateService.shouldPerformMigration()) {
			Optional<ApplicationError> error = executor.execute(() -> migrateEarlyPhaseStoresAndSchedule(),
					HubContext.empty(), decorateWithSourceAndImpact());
			// Earlier errors are cleared only after a clean attempt, so a failed retry leaves them
			// in place.
			if (!error.isPresent()) {
				clearPersistenceMigrationErrors();
			}
			return error;
		}

		return Optional.empty();
	}

	/**
	 * The PERSISTENCE_MIGRATION source set here is what clearPersistenceMigrationErrors matches on
	 * later.
	 */
	private Function<ApplicationErrorBuilder, ApplicationErrorBuilder> decorateWithSourceAndImpact() {
		return errorBuilder -> errorBuilder.source(ErrorSource.PERSISTENCE_MIGRATION).impact(
				ErrorImpact.BLOCKS_SERVICES);
	}

	private boolean shouldRetryMigration(Optional<ApplicationError> error) {
		// True when the exception is a temporary ConnectorException or has a
		// DatabaseConnectionException anywhere in its cause chain; an absent error yields false.
		return error.map(ApplicationError::getException)
				.filter(com.google.common.base.Predicates.or(this::isTemporaryFailure, this::isDatabaseConnectionFailure))
				.isPresent();
	}

	private long getRetryDelay(Optional<ApplicationError> error) {
		// Converts the exception's delay from seconds to milliseconds, so 30 seconds becomes
		// 30000; any other exception, or one without a delay, yields 0.
		return error.map(ApplicationError::getException).filter(ApiLimitExceededException.class::isInstance)
				.map(ApiLimitExceededException.class::cast).filter(ApiLimitExceededException::hasRetryDelay)
				.map((e) -> TimeUnit.MILLISECONDS.convert(e.getRetryDelayInSeconds(), TimeUnit.SECONDS)).orElse(0L);
	}

	private boolean isTemporaryFailure(Throwable throwable) {
		return throwable instanceof ConnectorException && ((ConnectorException) throwable).isTemporaryFailure();
	}

	private boolean isDatabaseConnectionFailure(Throwable throwable) {
		// Guava's causal chain starts with the throwable itself, so a direct
		// DatabaseConnectionException also matches.
		return Throwables.getCausalChain(throwable).stream().anyMatch(DatabaseConnectionException.class::isInstance);
	}

	private void migrateEarlyPhaseStoresAndSchedule() {
		logger.info("Migration of data persistence stores has started");

		// The runner and the background logging task share this tracker, so the logger can report
		// the runner's progress.
		ProgressTracker progress = ProgressTracker.create();
		Optional<Future<?>> loggingFuture = startLogging(progress);

		// The timer covers both the store migration and the scheduling of later work.
		try (Timer.TimerContext t = metricsService.timer(MIGRATION_METRIC_NAME).time()) {
			migratablePersistenceStoreRunner.migrate(progress, MigratablePersistenceStore.MigrationPhase.EARLY);
			migrationScheduler.schedule();
		} finally {
			// The finally block stops logging whether migration succeeds or throws; cancel(false)
			// lets a log pass that is already running finish without interruption.
			loggingFuture.ifPresent((f) -> f.cancel(false));
		}

		// Reached only when the runner and scheduler return normally, so success is never recorded
		// for a failed attempt.
		logger.info("Migration of data persistence stores has completed");
		migrationStateService.recordSuccessfulMigration();
	}

	/**
	 * If the logging task is rejected during shutdown, migration goes ahead without progress
	 * logging rather than failing.
	 */
	private Optional<Future<?>> startLogging(ProgressTracker progress) {
		try {
			Future<?> loggingFuture = progressLoggingService.beginLogging(logger, progress);
			return Optional.of(loggingFuture);
		} catch (RejectedExecutionException e) {
			logger.warn("Failed to log migration progress, shutdown in progress", e);
			return Optional.empty();
		}
	}

	private void clearPersistenceMigrationErrors() {
		// Removes every registered error with the PERSISTENCE_MIGRATION source, including those
		// left by earlier failed attempts.
		errorService.removeApplicationErrors((error) -> ErrorSource.PERSISTENCE_MIGRATION.equals(error.getSource()));
	}
}
