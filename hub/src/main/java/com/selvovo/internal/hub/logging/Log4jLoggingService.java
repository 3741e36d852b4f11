/*
 * Switches Log4j between NORMAL and VERBOSE by a verbose expiry instant: while the expiry lies in
 * the future the level is VERBOSE, and a task on the scheduled executor re-evaluates at expiry to
 * return to NORMAL. Setting an expiry cancels any pending task and re-evaluates at once under
 * applyLock; the configurator runs only when the level actually changes. initialize() loads the
 * base configuration and, when the troubleshooting property is true, opens a 7200-second verbose
 * window.
 */
package com.selvovo.internal.hub.logging;

import com.google.common.base.Preconditions;
import com.selvovo.hub.logging.LogLevel;
import com.selvovo.hub.logging.LoggingService;
import com.selvovo.hub.logging.LoggingServices;
import com.selvovo.hub.systemproperties.SystemProperties;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link LoggingService} for Log4j2.
 */
@Component
class Log4jLoggingService implements LoggingService {
	public static final long DEFAULT_TROUBLESHOOTING_DURATION_SECONDS = Duration.ofHours(2).getSeconds();
	
	private final Object applyLock = new Object();
	private final ScheduledExecutorService executorService;
	private final Log4jConfigurator configurator;
	/**
	 * Epoch start means no verbose window: the delay from now is negative, so the level is NORMAL.
	 */
	private final AtomicReference<Instant> loggingExpiry = new AtomicReference<>(Instant.ofEpochMilli(0));
	/**
	 * Level last handed to the configurator; starts NORMAL to match the configuration initialize()
	 * loads.
	 */
	private final AtomicReference<LogLevel> logLevel = new AtomicReference<>(LogLevel.NORMAL);
	private final SystemProperties systemProperties;

	/**
	 * Pending re-check at expiry, read and replaced only while holding applyLock.
	 */
	@Nullable
	private Future<?> future;

	@Inject
	Log4jLoggingService(ScheduledExecutorService executorService, Log4jConfigurator configurator,
			SystemProperties systemProperties) {
		this.executorService = executorService;
		this.configurator = configurator;
		this.systemProperties = systemProperties;
	}

	@Override
	public void setVerboseLoggingExpiry(@NonNull Instant expiry) {
		loggingExpiry.set(Preconditions.checkNotNull(expiry, "Must provide an expiry"));
		applyExpiry();
	}

	@Override
	public Instant getVerboseLoggingExpiry() {
		return loggingExpiry.get();
	}

	@Override
	public void initialize() {
		configurator.initialize();
		if (shouldStartHubInTroubleshootingMode()) {
			setVerboseLoggingExpiry(Instant.now().plusSeconds(DEFAULT_TROUBLESHOOTING_DURATION_SECONDS));
		}
	}

	private boolean shouldStartHubInTroubleshootingMode() {
		return systemProperties.getProperty(LoggingServices.SYSTEM_PROPERTY_TASKTOP_TROUBLESHOOTING_MODE).orElse(false);
	}

	LogLevel currentLogLevel() {
		Duration delay = calculateDelay();
		if (isNormalLogLevel(delay)) {
			return LogLevel.NORMAL;
		}
		return LogLevel.VERBOSE;
	}
	
	Instant currentTime() {
		return Instant.now();
	}

	final boolean isNormalLogLevel(Duration delay) {
		// Zero counts as expired, so an expiry exactly equal to now gives NORMAL.
		return delay.isNegative() || delay.isZero();
	}

	private void applyExpiry() {
		synchronized (applyLock) {
			if (future != null) {
				// false lets a re-check that has already started finish; it then waits on
				// applyLock and re-evaluates against the new expiry.
				future.cancel(false);
				future = null;
			}

			Duration delay = calculateDelay();
			if (isNormalLogLevel(delay)) {
				applyLogLevelIfChanged(LogLevel.NORMAL);
			} else {
				applyLogLevelIfChanged(LogLevel.VERBOSE);
				// Example: an expiry 90 s ahead schedules one re-check after 90000 ms, which then
				// sees a zero or negative delay and restores NORMAL.
				future = executorService.schedule(() -> {
					applyExpiry();
				}, delay.toMillis(), TimeUnit.MILLISECONDS);
			}
		}
	}

	private Duration calculateDelay() {
		return Duration.between(currentTime(), loggingExpiry.get());
	}

	private void applyLogLevelIfChanged(LogLevel newLevel) {
		// getAndSet records the new level and returns the old one in one step, so a repeat call
		// for the same level skips reconfiguration.
		if (!logLevel.getAndSet(newLevel).equals(newLevel)) {
			configurator.applyLogLevel(newLevel);
		}
	}

}
