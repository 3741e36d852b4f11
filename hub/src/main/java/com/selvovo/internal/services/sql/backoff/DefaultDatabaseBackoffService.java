/*
 * Tracks a time-limited backoff from an external database after an authentication failure, so
 * callers can refuse to use the database until it expires. triggerBackoffIfNecessary screens each
 * SQLException and lets only one thread at a time read the database settings and store a new
 * expiry with the failure message. validate throws while the backoff lasts, abortBackoff ends it
 * early, and executeWithoutBackoff hides it from the current thread only. Every thread shares one
 * BackoffState reference, while the pause flag is kept per thread.
 */
package com.selvovo.internal.services.sql.backoff;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.HubInitializationState;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.SqlExceptions;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;
import com.selvovo.hub.storage.availability.DatabaseAvailability;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;
import com.selvovo.hub.transaction.BackoffInProgressException;
import com.selvovo.hub.transaction.DatabaseBackoffService;

import java.sql.SQLException;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultDatabaseBackoffService implements DatabaseBackoffService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDatabaseBackoffService.class);

    /**
     * By default, after encountering a statement authentication failure when connected to an external database, we will
     * "backoff" of attempting to connect for this interval
     */
    private static final Duration DEFAULT_BACKOFF_INTERVAL = Duration.create(1, TimeUnit.HOURS);
    /**
     * Sentinel state: its expiry of Instant.MIN lies before any current time, so it never reports
     * backoff in effect; abortBackoff restores it.
     */
    private final BackoffState BACKOFF_NOT_IN_EFFECT = new BackoffState(Instant.MIN, "");
    private final ExternalDatabaseSettingsService externalDatabaseSettingsService;
    private final DatabaseAvailabilityStateService databaseAvailabilityStateService;
    private final HubInitializationState hubInitializationState;
    private final DeploymentEnvironmentService deploymentEnvironmentService;
    /**
     * Replaced as a whole rather than mutated, so a reader always sees an expiry and its matching
     * message together.
     */
    private final AtomicReference<BackoffState> backoffState = new AtomicReference<>(BACKOFF_NOT_IN_EFFECT);
    /**
     * Lets one thread win the compareAndSet and compute a new backoff; threads that lose return at
     * once without waiting or retrying.
     */
    private final AtomicBoolean triggeringBackoff = new AtomicBoolean(false);
    /**
     * Per-thread flag read by BackoffState.isBackoffInEffect; while it is true only this thread
     * sees the backoff as lifted.
     */
    private final ThreadLocal<Boolean> backoffPaused = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Inject
    DefaultDatabaseBackoffService(ExternalDatabaseSettingsService externalDatabaseSettingsService,
            DatabaseAvailabilityStateService databaseAvailabilityStateService,
            HubInitializationState hubInitializationState, DeploymentEnvironmentService deploymentEnvironmentService) {
        this.externalDatabaseSettingsService = externalDatabaseSettingsService;
        this.databaseAvailabilityStateService = databaseAvailabilityStateService;
        this.hubInitializationState = hubInitializationState;
        this.deploymentEnvironmentService = deploymentEnvironmentService;
    }

    @Override
    public boolean isBackoffInEffect() {
        return backoffState.get().isBackoffInEffect();
    }

    @Override
    public void validate() {
        // Read once, so the in-effect check and the thrown message come from the same state even
        // if another thread replaces it meanwhile.
        BackoffState state = backoffState.get();
        if (state.isBackoffInEffect()) {
            throw new BackoffInProgressException(state.getBackoffMessage());
        }
    }

    @Override
    public void triggerBackoffIfNecessary(SQLException sqlException, DataSource dataSource) {
        // Returns early for failures other than authentication, for hosted deployments, and while
        // a backoff is already running, so repeated failures do not push the expiry further out;
        // inside executeWithoutBackoff the last check reads false, so a failure there can still
        // start a new backoff.
        if (!SqlExceptions.isAuthenticationFailure(sqlException, dataSource)
                || deploymentEnvironmentService.get().isHosted() || isBackoffInEffect()) {
            return;
        }

        if (triggeringBackoff.compareAndSet(false, true)) {
            // Only one thread at a time may compute and set a new backoff
            ExternalDatabaseSettings dbSettings = externalDatabaseSettingsService.retrieve();
            // No backoff is set unless an external database is in use, even after an
            // authentication failure.
            if (dbSettings.isExternalDatabaseInUse()) {
                // Uses the configured interval when present, otherwise one hour.
                Duration backoffInterval = dbSettings.getDatabaseBackoffInterval().orElse(DEFAULT_BACKOFF_INTERVAL);
                triggerBackoff(sqlException, backoffInterval);
            }
            triggeringBackoff.set(false);
        }
    }

    @Override
    public void abortBackoff() {
        LOGGER.info("Cancelling the current database backoff interval");
        backoffState.set(BACKOFF_NOT_IN_EFFECT);
        // Marks the database available only once the hub is fully initialized; earlier, only the
        // backoff state is cleared.
        if (hubInitializationState.getState() == HubInitializationState.State.INITIALIZED) {
            databaseAvailabilityStateService.set(DatabaseAvailability.AVAILABLE);
        }
    }

    @Override
    public void executeWithoutBackoff(Runnable runnable) {
        backoffPaused.set(true);
        try {
            runnable.run();
        } finally {
            // Runs in finally so the pause ends on this thread even when the runnable throws.
            backoffPaused.set(false);
        }
    }

    private void triggerBackoff(SQLException sqlException, Duration backoffInterval) {
        LOGGER.info("Database backoff is now in effect for the next {} minutes", backoffInterval.getAsMinutes());
        // Expiry is now plus the interval, e.g. a 60-minute interval gives now + 3,600,000 ms; the
        // exception message becomes the text that validate throws.
        backoffState.set(new BackoffState(Instant.now().plusMillis(backoffInterval.getAsMilliseconds()),
                sqlException.getMessage()));
    }

    /**
     * Non-static inner class so that its in-effect check can read the enclosing service's
     * per-thread pause flag.
     */
    private class BackoffState {

        public boolean isBackoffInEffect() {
            // True only while the expiry is still in the future and the calling thread has not
            // paused backoff.
            return Instant.now().isBefore(getBackoffExpiry()) && !backoffPaused.get();
        }

        private final Instant backoffExpiry;
        private final String backoffMessage;

        public Instant getBackoffExpiry() {
            return backoffExpiry;
        }

        public String getBackoffMessage() {
            return backoffMessage;
        }

        public BackoffState(Instant backoffExpiry, String backoffMessage) {
            super();
            this.backoffExpiry = backoffExpiry;
            this.backoffMessage = backoffMessage;
        }

    }
}
