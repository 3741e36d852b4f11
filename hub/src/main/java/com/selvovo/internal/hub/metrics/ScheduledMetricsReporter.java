package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.selvovo.hub.metrics.MetricsReportingConfiguration;

import java.text.MessageFormat;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

/**
 * An abstract class for scheduling metrics reporting.
 * 
 * Given a {@link ScheduledExecutorService} and a reporting interval, will create a reporter and schedule jobs to
 * report.
 * 
 */
abstract class ScheduledMetricsReporter implements MetricsReporter {
	// delay before the first report, in seconds
	private static final long INITIAL_DELAY = 1L;

	/**
	 * Guards scheduling so concurrent updates never leave two jobs running.
	 */
	private final Object lock = new Object();

	private final ScheduledExecutorService executorService;
	private Optional<ScheduledFuture<?>> reportingFuture = absent();
	private final Logger logger;

	/**
	 * Constructor
	 * 
	 * @param executorService
	 *            MUST NOT be null
	 * @param logger
	 */
	ScheduledMetricsReporter(ScheduledExecutorService executorService, Logger logger) {
		this.executorService = checkNotNull(executorService);
		this.logger = checkNotNull(logger);
	}

	@Override
	public void updateReporting(MetricsReportingConfiguration configuration) {
		checkNotNull(configuration);
		synchronized (lock) {
			scheduleReportingJob(configuration);
		}
	}

	private void scheduleReportingJob(MetricsReportingConfiguration configuration) {

		// The old job is always cancelled first, so an update with a zero interval just stops
		// reporting.
		cancelReportingFuture();

		long reportingInterval = getReportingInterval(configuration);
		// A non-positive interval means reporting is disabled and no job is scheduled.
		if (reportingInterval > 0) {
			reportingFuture = of(
					executorService.scheduleAtFixedRate(
							createReporterRunnable(configuration), INITIAL_DELAY, reportingInterval, TimeUnit.SECONDS));
		}
	}

	void cancelReportingFuture() {
		// cancel any running reporting future
		if (reportingFuture.isPresent()) {
			final ScheduledFuture<?> future = reportingFuture.get();
			// Passing false lets a report in progress finish rather than interrupting it.
			future.cancel(false);

			// try to wait for it to exit; log if there is an error
			try {
				try {
					// Waits up to one second; a cancelled future throws CancellationException,
					// which is the normal outcome.
					future.get(1000, TimeUnit.MILLISECONDS);
				} catch (CancellationException e) {
					// expected
					// ignore
				}
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				// A timeout or other failure is only logged, and the future is dropped anyway.
				logger.error(MessageFormat.format("error stopping metrics reporter: {0}: {1}",
						e.getClass().getSimpleName(), e.getMessage()), e);
			}

			reportingFuture = absent();
		}
	}

	protected abstract long getReportingInterval(MetricsReportingConfiguration configuration);

	/**
	 * Create a Reporter runnable that reports on the supplied metricRegistry.
	 * 
	 * Can be invoked more than once to change the reporting configuration. The implementation of this method should
	 * destroy or otherwise restore its matching reporter to match the provided configuration and return a runnable that
	 * closes over it.
	 * 
	 * @param configuration
	 *            MUST NOT be null
	 * 
	 * @return MUST NOT be null
	 */
	protected abstract Runnable createReporterRunnable(MetricsReportingConfiguration configuration);

	/**
	 * Scheduled jobs are left running here; they are cancelled only by updating with a
	 * non-positive interval.
	 */
	@Override
	public void stop() {
		// no-op
	}
}
