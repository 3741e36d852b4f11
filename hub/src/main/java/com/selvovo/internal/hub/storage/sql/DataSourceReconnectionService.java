/*
 * Polls a data source in the background after a connection failure until a connection opens again,
 * then restarts the application services. asyncAttemptToReconnect submits a job only while
 * availability is UNAVAILABLE and the isPolling flag is clear, checked under the lock. The job
 * clears isPolling itself when it succeeds or gives up, and stopAttemptingToReconnect clears it
 * from outside. Attempts are spaced by retryDelay and are skipped while a database backoff is in
 * effect.
 */
package com.selvovo.internal.hub.storage.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.RestartService;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.storage.availability.DatabaseAvailability;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;
import com.selvovo.hub.transaction.DatabaseBackoffService;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
class DataSourceReconnectionService {
	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceReconnectionService.class);
	private static final Duration RETRY_DELAY = Duration.ofSeconds(10);

	private final Provider<HubExecutorService> executorService;
	private final RestartService restartService;
	private final DatabaseAvailabilityStateService availability;
	private final DatabaseBackoffService databaseBackoffService;
	/**
	 * Pause between attempts and between backoff checks; the injected constructor uses 10 seconds.
	 */
	private final Duration retryDelay;
	private final AtomicBoolean isPolling;
	/**
	 * Counts attempts in the current polling run, starting at 1 and reset to 1 whenever a run
	 * ends.
	 */
	private final AtomicInteger pollingCount;
	private final Object lock = new Object();

	@Inject
	DataSourceReconnectionService(@ApplicationScope Provider<HubExecutorService> executorService,
			RestartService lifecycleController, DatabaseAvailabilityStateService availability,
			DatabaseBackoffService databaseBackoffService) {
		this(executorService, lifecycleController, availability, databaseBackoffService, RETRY_DELAY);
	}

	DataSourceReconnectionService(Provider<HubExecutorService> executorService, RestartService lifecycleController,
			DatabaseAvailabilityStateService availability, DatabaseBackoffService databaseBackoffService,
			Duration retryDelay) {
		this.executorService = Preconditions.checkNotNull(executorService);
		this.restartService = Preconditions.checkNotNull(lifecycleController);
		this.availability = Preconditions.checkNotNull(availability);
		this.databaseBackoffService = Preconditions.checkNotNull(databaseBackoffService);
		this.retryDelay = Preconditions.checkNotNull(retryDelay);
		this.isPolling = new AtomicBoolean();
		this.pollingCount = new AtomicInteger(1);
	}

	public void stopAttemptingToReconnect() {
		// The loop sees the cleared flag only after its current attempt or sleep finishes.
		isPolling.set(false);
	}

	public void asyncAttemptToReconnect(DataSource dataSource) {
		synchronized (lock) {
			if (availability.get() == DatabaseAvailability.UNAVAILABLE && isPolling.get() == false) {
				try {
					isPolling.set(true);
					submitPollingJob(dataSource);
				} catch (Exception e) {
					// Clearing the flag when submission fails lets a later failure start polling
					// again, instead of being blocked by a flag that no job will clear.
					isPolling.set(false);
					throw e;
				}
			}
		}
	}

	private void submitPollingJob(DataSource dataSource) {
		LOGGER.info("Connection to the database has been lost. Attempting to reconnect");
		executorService.get().submit(() -> {
			CheckedExecutor.run(() -> {
				while (isPolling.get()) {
					if (databaseBackoffService.isBackoffInEffect()) {
						LOGGER.info("Waiting for backoff interval to expire before attempting reconnection");
						Thread.sleep(retryDelay.toMillis());
					} else {
						// The connection is only a probe and is closed at once. When
						// AvailabilityUpdatingDataSource calls in, the source is its delegate, so
						// probing does not update availability.
						try (Connection ignored = dataSource.getConnection()) {
							isPolling.set(false);
							// The count includes the successful attempt: after three failures it
							// is 4, so the log reports 4 attempt(s).
							int count = pollingCount.getAndSet(1);
							LOGGER.info(
									"Successfully reconnected to the database after {} attempt(s). Restarting services",
									count);
							restartService.restart(Optional.empty());
						} catch (SQLException e) {
							logAndIncrementPollingCount();
							Thread.sleep(retryDelay.toMillis());
						} catch (Exception e) {
							// Only the direct cause is checked. An unchecked wrapper around an
							// SQLException counts as a failed attempt, and any other exception
							// ends polling and is rethrown out of the job.
							if (e.getCause() instanceof SQLException) {
								logAndIncrementPollingCount();
								Thread.sleep(retryDelay.toMillis());
							} else {
								isPolling.set(false);
								int count = pollingCount.getAndSet(1);
								LOGGER.info("Stopping database reconnection attempt after {} attempt(s). {}", count,
										e.getMessage());
								throw e;
							}
						}
					}
				}
			});

		});
	}

	private void logAndIncrementPollingCount() {
		int count = pollingCount.getAndIncrement();
		// getAndIncrement returns the value before the increment, so starting from 1 the tenth,
		// twentieth and later failures are logged as attempt numbers 10, 20 and so on.
		if (count % 10 == 0) {
			LOGGER.info("Attempting to reconnect, attempt number {}", count);
		}
	}

}
