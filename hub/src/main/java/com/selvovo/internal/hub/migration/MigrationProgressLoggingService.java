/*
 * Turns a ProgressTracker into readable migration progress lines and logs them on an injected
 * scheduled executor. beginLogging logs once at once, then again 30 seconds after each run
 * finishes, until the returned Future is cancelled. progressMessage picks one of three texts:
 * unknown when not started, total duration when completed, or counts, percentage and elapsed time
 * while running.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ProgressTracker;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

@Component
class MigrationProgressLoggingService {

    /**
     * Each unit is given in seconds so that formatDuration can split a second count with plain
     * division and remainder.
     */
    private static final long DAY_IN_SECONDS = TimeUnit.DAYS.toSeconds(1);
    private static final long HOURS_IN_SECONDS = TimeUnit.HOURS.toSeconds(1);
    private static final long MINUTES_IN_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    private static final int LOGGING_INTERVAL = 30; // seconds

    private final ScheduledExecutorService executorService;

    @Inject
    public MigrationProgressLoggingService(ScheduledExecutorService executorService) {
        this.executorService = checkNotNull(executorService);
    }

    /**
     * Begin logging migration progress every LOGGING_INTERVAL seconds.  Stop logging by invoking future.cancel().
     */
    public Future<?> beginLogging(Logger logger, ProgressTracker progress) {
        // A fixed delay means a slow log call pushes the next one back rather than overlapping
        // with it.
        return executorService.scheduleWithFixedDelay(() -> {
            logger.info(progressMessage(progress));
        }, 0, LOGGING_INTERVAL, TimeUnit.SECONDS);
    }

    public void attemptingRetry(Logger logger, int currentRetry, int maxRetries, long retryDelayInSeconds) {
        logger.info(MessageFormat.format("Attempting retry {0} of {1}, waiting {2}s before retrying.",
            currentRetry, maxRetries, retryDelayInSeconds));
    }



    String progressMessage(ProgressTracker progress) {
        if (!progress.started().isPresent()) {
            return "Migration progress unknown.";
        }
        if (progress.completed().isPresent()) {
            return MessageFormat.format("Migration complete ({0} steps completed) in {1}.",
                progress.getWorkCompleted(), formatDuration(progress));
        }

        String elapsed = formatDuration(timeElapsed(progress));
        return MessageFormat.format("Migration progress {0}/{1} ({2}%). Elapsed {3}.",
            progress.getWorkCompleted(),
            progress.getTotalWork(),
            percent(progress),
            elapsed);
    }

    private Duration timeElapsed(ProgressTracker progress) {
        // The started() value is cast to Temporal and measured against the current instant, so it
        // must support second-level arithmetic.
        return Duration.between((Temporal) progress.started().get(), Instant.now());
    }

    // though totalProgress should never be zero, guard against returning "Infinity" in case it does
    private String percent(ProgressTracker progress) {
        // For example, 250 of 1000 gives "25.00". A total of 0 is divided as 1, so 0 completed
        // gives "0.00" instead of NaN or Infinity.
        return String.format("%.2f",
            ((double) progress.getWorkCompleted() / (Math.max(1, progress.getTotalWork())) * 100));
    }

    private String formatDuration(ProgressTracker progress) {
        return formatDuration(Duration.between((Temporal) progress.started().get(),
            (Temporal) progress.completed().get()));
    }

    String formatDuration(Duration d) {
        // Only whole seconds are read, so any nanoseconds are dropped and 59.9s is shown as 59s.
        long seconds = d.get(ChronoUnit.SECONDS);
        long days = seconds / DAY_IN_SECONDS;
        // For example, 93784 seconds gives 1 day, 7384 seconds left gives 2 hours, 184 gives 3
        // minutes and 4 seconds remain, which prints as "1d 2h 3m 4s".
        long hours = (seconds % (DAY_IN_SECONDS)) / HOURS_IN_SECONDS;
        long minutes = (seconds % (HOURS_IN_SECONDS)) / MINUTES_IN_SECONDS;
        long remainingSeconds = seconds % MINUTES_IN_SECONDS;

        return MessageFormat.format("{0}d {1}h {2}m {3}s", days, hours, minutes, remainingSeconds);
    }
}
