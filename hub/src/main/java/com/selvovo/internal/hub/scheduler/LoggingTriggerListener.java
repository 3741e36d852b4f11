/*
 * Quartz trigger listener that records metrics per integration: a misfire meter, a fire meter, and
 * a histogram of whole seconds between successive fires of the same job. For each event it fetches
 * the job detail from the scheduler and reads the integration id from the ArtifactEventChannel
 * stored under "channel" in the job data. If the detail can't be fetched, no metric is recorded.
 * Misfires are also logged at debug level, and a null trigger is ignored in both callbacks.
 */
package com.selvovo.internal.hub.scheduler;

import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.listeners.TriggerListenerSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingTriggerListener extends TriggerListenerSupport {

    private static final String MISFIRE_LOGGING_TRIGGER_LISTENER_NAME = "LoggingTriggerListener";

    private static final MetricsName METRICS_BASE = MetricsName.name(LoggingTriggerListener.class);
    /**
     * Each of these base names gets the integration id appended, for example METRICS_FIRE plus the
     * id for one integration's fire meter.
     */
    static final MetricsName METRICS_MISFIRE = MetricsName.name(METRICS_BASE, "misfire");
    static final MetricsName METRICS_FIRE = MetricsName.name(METRICS_BASE, "fire");
    static final MetricsName METRICS_SEARCH_INTERVAL = MetricsName.name(METRICS_BASE, "interval");

    private final Scheduler scheduler;
    private final MetricsService metricsService;
    private final Logger logger;
    /**
     * Last fire time per job key, written from whichever scheduler thread fires the trigger.
     * Entries are only added or overwritten, never removed.
     */
    private final Map<JobKey, Instant> jobToLastTriggerFire = new ConcurrentHashMap<>();

    public LoggingTriggerListener(Scheduler scheduler, MetricsService metricsService) {
        this.scheduler = scheduler;
        this.metricsService = metricsService;
        logger = LoggerFactory.getLogger(LoggingTriggerListener.class);
    }

    @Override
    public String getName() {
        return MISFIRE_LOGGING_TRIGGER_LISTENER_NAME;
    }

    @Override
    public void triggerMisfired(@Nullable Trigger trigger) {
        if (trigger != null) {
            logger.debug("Trigger {} for job {} misfired.", trigger.getKey(), trigger.getJobKey());

            misfireMetricsName(trigger)
                    .ifPresent(metricsName -> metricsService.meter(metricsName).mark());
        }
    }

    @Override
    public void triggerFired(@Nullable Trigger trigger, @Nullable JobExecutionContext context) {
        if (trigger != null) {
            fireMetricsName(trigger)
                    .ifPresent(metricsName -> metricsService.meter(metricsName).mark());

            trackSearchInterval(trigger);
        }
    }

    private void trackSearchInterval(Trigger trigger) {
        Instant now = now();
        // put stores now and returns the earlier instant in one step. On the first fire for a job,
        // previous is null and no interval is recorded.
        Instant previous = jobToLastTriggerFire.put(trigger.getJobKey(), now);

        // Need a previous trigger fire to compute an interval
        if (previous != null) {
            // getSeconds truncates the interval. Fires at 10:00:00 and 10:05:30.9 record 330.
            searchIntervalMetricsName(trigger)
                    .ifPresent(metricsName -> metricsService.histogram(metricsName).update(Duration.between(previous, now).getSeconds()));
        }
    }

    private Optional<MetricsName> misfireMetricsName(Trigger trigger) {
        return getIntegrationId(trigger)
                .map(integrationId -> MetricsName.name(METRICS_MISFIRE, integrationId));
    }

    private Optional<MetricsName> fireMetricsName(Trigger trigger) {
        return getIntegrationId(trigger)
                .map(integrationId -> MetricsName.name(METRICS_FIRE, integrationId));
    }

    private Optional<MetricsName> searchIntervalMetricsName(Trigger trigger) {
        return getIntegrationId(trigger)
                .map(integrationId -> MetricsName.name(METRICS_SEARCH_INTERVAL, integrationId));
    }

    private Optional<String> getIntegrationId(Trigger trigger) {
        // A failed lookup yields an empty Optional, so the caller skips the metric.
        return Optional.ofNullable(getJobDetail(trigger))
                .map(jobDetail -> ((ArtifactEventChannel) jobDetail.getJobDataMap().get("channel")).getIntegration().getId());
    }

    @Nullable
    private JobDetail getJobDetail(Trigger trigger) {
        try {
            return scheduler.getJobDetail(trigger.getJobKey());
        } catch (SchedulerException e) {
            return null;
        }
    }
    
    /**
     * Non-private, so a subclass in this package can supply the clock used for intervals.
     */
    Instant now() {
        return Instant.now();
    }
}
