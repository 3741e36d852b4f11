/*
 * Builds Quartz triggers for a change detection job from the data held in its JobDetail: a list of
 * collection partitions, an artifact event channel and a set of search definitions. Each public
 * method validates that data first. It then either builds one immediate requested full scan
 * trigger, or asks ArtifactChangeDetectionStrategy for trigger data per partition and turns that
 * data into cron triggers plus at most one polling interval trigger. Every trigger is grouped
 * under the channel id, named from the fixed id parts joined by hyphens, and carries its own
 * isFullScan and isRequested flags. Start times for full scan polling come from markers in
 * FullScanTriggerMarkerService, which this class reads and, when no marker exists yet, writes.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.scheduler.FixedDelayJobData;
import com.selvovo.hub.settings.HubSettingsConstants;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Provides an internal service for creating triggers used for artifact change detection jobs.
 * <p>
 * Change detection triggers come in two flavors: full scan and change detection. The full scan vs change detection may
 * differ just in the {@link ArtifactChangeDetectionTriggerData trigger data} that is generated.
 * <p>
 * Triggers are created based on the {@link JobDetail job detail} provided.
 */
@Component
public class ArtifactChangeDetectionTriggerService {

    /**
     * A requested full scan outranks a scheduled full scan (15 over 10); change detection triggers
     * get no explicit priority, so they keep the Quartz default.
     */
    static final int REQUESTED_FULL_SCAN_PRIORITY = 15;
    static final int FULL_SCAN_PRIORITY = 10;
    /**
     * These parts are joined with "-" into trigger names, e.g. "fullScan-pollingInterval-myJob" or
     * "changeDetection-cron-0 0 * * * ?-myJob".
     */
    static final String FULL_SCAN_ID = "fullScan";
    static final String CHANGE_DETECTION_ID = "changeDetection";
    static final String POLLING_INTERVAL_ID = "pollingInterval";
    static final String REQUESTED_ID = "requested";
    static final String CRON_ID = "cron";

    private final Logger logger;
    private final ArtifactChangeDetectionStrategy changeDetectionStrategy;
    private final FullScanTriggerMarkerService fullScanMarkerService;
    private final ArtifactChangeDetectionTimeOffsetter timeOffsetter;

    @Inject
    public ArtifactChangeDetectionTriggerService(ArtifactChangeDetectionStrategy changeDetectionStrategy,
            FullScanTriggerMarkerService fullScanMarkerService, ArtifactChangeDetectionTimeOffsetter timeOffsetter) {
        this.changeDetectionStrategy = changeDetectionStrategy;
        this.fullScanMarkerService = fullScanMarkerService;
        this.timeOffsetter = timeOffsetter;
        this.logger = LoggerFactory.getLogger(ArtifactChangeDetectionTriggerService.class);
    }

    /**
     * Create a trigger for a requested full scan of a particular change detection job. Requested full scan triggers
     * have the highest priority and start immediately.
     * 
     * @param job
     *            the job detail to use when creating the requested full scan trigger, must not be null.
     * @return returns the one {@link Trigger trigger} for performing the requested full scan.
     */
    public Trigger createRequestedFullScanTrigger(JobDetail job) {
        validateJobDetails(job);

        // The name is "fullScan-requested-<job name>"; it depends only on the job, so every
        // request for the same job yields the same trigger key within the channel's group.
        String fullScanTriggerId = String.join("-", FULL_SCAN_ID, REQUESTED_ID, getJobName(job));
        // The flags tell the job that this run is a full scan and that it was requested rather
        // than scheduled.
        JobDataMap jobDataMap = createTriggerJobDataMap(true, true);

        return createTriggerBuilderStartNow(getChannel(job).getId(), fullScanTriggerId, job, jobDataMap)
                .withPriority(REQUESTED_FULL_SCAN_PRIORITY).build();
    }

    /**
     * Create one or more triggers for regular full scans based on a default strategy. Full scan triggers have a higher
     * priority than the change detection job triggers.
     * 
     * @param job
     *            the job detail to use when creating the regular full scan trigger(s), must not be null.
     * @return returns one or more {@link Trigger triggers} for performing a full scan based on the
     *         {@link ArtifactChangeDetectionStrategy default strategy}.
     */
    public List<Trigger> createFullScanTriggers(JobDetail job) {
        validateJobDetails(job);

        // Disabled full scan data is dropped here, so a job whose partitions are all disabled gets
        // an empty trigger list.
        List<ArtifactChangeDetectionTriggerData> triggerDataList = getCollectionPartitions(job).stream()
                .map(partition -> changeDetectionStrategy
                        .getFullScanTriggerData(getChannel(job).getIntegration(), partition))
                .filter(triggerData -> !triggerData.isDisabled()).collect(Collectors.toList());

        return createRecurringTriggers(getChannel(job), getJobName(job), job, triggerDataList, true);
    }

    /**
     * Create one or more triggers for regular change detection (i.e. not full scan) based on a default strategy.
     * 
     * @param job
     *            the job detail to use when creating the regular change detection trigger(s), must not be null.
     * @return returns one or more {@link Trigger triggers} for performing change detection based on the
     *         {@link ArtifactChangeDetectionStrategy default strategy}.
     */
    public List<Trigger> createChangeDetectionTriggers(JobDetail job) {
        validateJobDetails(job);

        // Unlike the full scan path, change detection data is not filtered for disabled entries.
        List<ArtifactChangeDetectionTriggerData> triggerDataList = getCollectionPartitions(job).stream()
                .map(partition -> changeDetectionStrategy
                        .getChangeDetectionTriggerData(getChannel(job).getIntegration(), partition))
                .collect(Collectors.toList());

        return createRecurringTriggers(getChannel(job), getJobName(job), job, triggerDataList, false);
    }

    /**
     * Ensures that the job details provided contain valid data for creating the triggers.
     * 
     * @param job
     *            the job detail to validate, must not be null.
     */
    @SuppressWarnings("unchecked")
    private void validateJobDetails(JobDetail job) {
        // In each block below, a missing key fails with NullPointerException from checkNotNull,
        // and a value or element of the wrong type fails with IllegalArgumentException. Empty
        // collections pass. The getters further down cast without checks and rely on this method.
        JobDataMap jobDataMap = job.getJobDataMap();

        // Validate collection partitions
        {
            // The message embeds the job key and the whole map, and it is formatted even when
            // validation succeeds.
            String errorMessage = MessageFormat.format(
                    "Expected JobDataMap for {0} to contain collection partitions. Was {1}", job.getKey(), jobDataMap);

            Object collectionPartitions = Preconditions.checkNotNull(jobDataMap.get("collectionPartitions"),
                    errorMessage);

            // Only a List is accepted; any other container is rejected even if every element is a
            // CollectionPartition.
            if (collectionPartitions instanceof List) {
                ((List<?>) collectionPartitions).stream().forEach(collectionPartition -> Preconditions.checkArgument(
                        collectionPartition instanceof CollectionPartition, errorMessage));
            } else {
                throw new IllegalArgumentException(errorMessage);
            }
        }

        // Validate channel
        {
            String errorMessage = MessageFormat
                    .format("Expected JobDataMap for {0} to contain artifact event channel. Was {1}", job.getKey(),
                            jobDataMap);

            Object channel = Preconditions.checkNotNull(jobDataMap.get("channel"), errorMessage);

            if (!(channel instanceof ArtifactEventChannel)) {
                throw new IllegalArgumentException(errorMessage);
            }
        }

        // Validate search definitions
        {
            String errorMessage = MessageFormat
                    .format("Expected JobDataMap for {0} to contain search definitions. Was {1}", job.getKey(),
                            jobDataMap);

            Object searchDefinitions = Preconditions.checkNotNull(jobDataMap.get("searchDefinitions"), errorMessage);

            // This must be a Set; a List of search definitions is rejected.
            if (searchDefinitions instanceof Set) {
                ((Set<?>) searchDefinitions).stream().forEach(searchDefinition -> Preconditions.checkArgument(
                        searchDefinition instanceof SearchDefinition, errorMessage));
            } else {
                throw new IllegalArgumentException(errorMessage);
            }
        }
    }

    /**
     * The unchecked cast relies on validateJobDetails having already confirmed a List of
     * CollectionPartition.
     */
    private List<CollectionPartition> getCollectionPartitions(JobDetail job) {
        @SuppressWarnings("unchecked")
        List<CollectionPartition> collectionPartitions = (List<CollectionPartition>) job.getJobDataMap()
                .get("collectionPartitions");
        return collectionPartitions;
    }

    private ArtifactEventChannel getChannel(JobDetail job) {
        ArtifactEventChannel channel = (ArtifactEventChannel) job.getJobDataMap().get("channel");
        return channel;
    }

    private String getJobName(JobDetail job) {
        return job.getKey().getName();
    }

    /**
     * Cron triggers come first in the result, followed by the polling trigger if one was built.
     * Each data entry contributes only to the kind named by its repeat method, and entries with
     * another repeat method or no value contribute nothing.
     */
    private List<Trigger> createRecurringTriggers(ArtifactEventChannel channel, String jobName, JobDetail job,
            List<ArtifactChangeDetectionTriggerData> triggerDataList, boolean isFullScan) {
        
        Optional<Trigger> pollingIntervalTrigger = createPollingIntervalTrigger(channel, jobName, job, triggerDataList,
                isFullScan);

        List<Trigger> cronTriggers = createCronTriggers(channel, jobName, job, triggerDataList, isFullScan);

        return concatTriggers(cronTriggers, pollingIntervalTrigger);
    }

    private Optional<Trigger> createPollingIntervalTrigger(ArtifactEventChannel channel, String jobName, JobDetail job,
            List<ArtifactChangeDetectionTriggerData> triggerDataList, boolean isFullScan) {
        String triggerId = buildPollingIntervalTriggerId(jobName, isFullScan);

        List<Duration> pollingIntervals = getPollingIntervals(triggerDataList);

        // Several partitions still yield a single polling trigger. For example, [PT5M, PT10M] logs
        // this warning and uses 5 minutes.
        if (pollingIntervals.size() > 1) {
            logger.warn("There are multiple polling intervals available {} and the minimum will be selected",
                    pollingIntervals);
        }

        if (isFullScan) {
            return createFullScanPollingIntervalTrigger(channel, job, triggerId, pollingIntervals);
        }

        return createChangeDetectionPollingIntervalTrigger(channel, job, triggerId, pollingIntervals);
    }

    private String buildPollingIntervalTriggerId(String jobName, boolean isFullScan) {
        return String.join("-", isFullScan ? FULL_SCAN_ID : CHANGE_DETECTION_ID, POLLING_INTERVAL_ID, jobName);
    }

    /**
     * Only TIME_INTERVAL entries with a present interval count. The distinct step drops equal
     * durations, so partitions that share one interval do not cause the warning.
     */
    private List<Duration> getPollingIntervals(List<ArtifactChangeDetectionTriggerData> triggerDataList) {
        return triggerDataList.stream()
                .filter(triggerData -> HubSettingsConstants.RepeatMethod.TIME_INTERVAL
                        .equals(triggerData.getRepeatMethod()))
                .map(triggerData -> triggerData.getPollingInterval()).filter(Optional::isPresent).map(Optional::get)
                .distinct().collect(Collectors.toList());
    }

    /**
     * This trigger does not start now. It starts one interval after the last full scan marker and
     * runs at priority 10.
     */
    private Optional<Trigger> createFullScanPollingIntervalTrigger(ArtifactEventChannel channel, JobDetail job,
            String fullScanTriggerId, List<Duration> pollingIntervals) {
        // The interval is used twice: as the start delay, and as FixedDelayJobData milliseconds in
        // the trigger's data. No schedule is set on this builder.
        return createPollingIntervalTrigger(pollingIntervals, pollingInterval -> createTriggerBuilderStartAfter(
                channel.getId(),
                fullScanTriggerId,
                job,
                withPollingInterval(createTriggerJobDataMap(true, false), pollingInterval),
                pollingInterval.toMillis()).withPriority(FULL_SCAN_PRIORITY).build());
    }

    private Optional<Trigger> createChangeDetectionPollingIntervalTrigger(ArtifactEventChannel channel, JobDetail job,
            String changeDetectionTriggerId, List<Duration> pollingIntervals) {
        // A change detection polling trigger starts immediately. Its interval travels only in the
        // job data, as FixedDelayJobData.
        return createPollingIntervalTrigger(pollingIntervals, pollingInterval -> createTriggerBuilderStartNow(
                channel.getId(),
                changeDetectionTriggerId,
                job,
                withPollingInterval(createTriggerJobDataMap(false, false), pollingInterval)).build());
    }

    private Optional<Trigger> createPollingIntervalTrigger(List<Duration> pollingIntervals,
            Function<Duration, Trigger> mapToTrigger) {
        // An empty list gives Optional.empty, so no trigger is built; otherwise only the shortest
        // duration is mapped.
        return pollingIntervals.stream().min(Duration::compareTo).map(mapToTrigger);
    }

    private TriggerBuilder<Trigger> createTriggerBuilderStartNow(String groupId, String triggerId, JobDetail jobDetail,
            JobDataMap jobDataMap) {
        return createTriggerBuilder(groupId, triggerId, jobDetail, jobDataMap).startNow();
    }

    private TriggerBuilder<Trigger> createTriggerBuilderStartAfter(String groupId, String triggerId,
            JobDetail jobDetail, JobDataMap jobDataMap, long delayInMillis) {
        // The key matches the identity the trigger itself will get, so the marker is tied to this
        // trigger name in the channel's group.
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerId, groupId);
        Instant lastScanTime = fullScanMarkerService.getLastFullScanMarker(triggerKey);
        // With a marker of 10:00 and an interval of one hour, the start is 11:00. The supplier is
        // created eagerly here, but its body runs only through orElseGet, so the marker is written
        // only when none existed.
        Date afterDate = Optional.ofNullable(lastScanTime)
                .map(time -> Date.from(time.plusMillis(delayInMillis))).orElseGet(setAndGetInitialFullScanTime(delayInMillis, triggerKey, jobDetail));

        return createTriggerBuilder(groupId, triggerId, jobDetail, jobDataMap).startAt(afterDate);
    }
    
    private Supplier<Date> setAndGetInitialFullScanTime(long delayInMillis, TriggerKey triggerKey, JobDetail jobDetail) {
        return () -> {
            // The offsetter derives an instant from the current time, the job's partitions and the
            // delay. Storing it as the marker makes later rebuilds take the existing-marker
            // branch.
            Instant nowMinusRandomOffset = timeOffsetter.computeTimeWithOffset(Instant.now(), getCollectionPartitions(jobDetail), delayInMillis);
            fullScanMarkerService.setLastFullScanMarker(triggerKey, nowMinusRandomOffset);
            // The start is the new marker plus the delay, the same formula used when a marker
            // already exists.
            return Date.from(nowMinusRandomOffset.plusMillis(delayInMillis));
        };
    }

    private TriggerBuilder<Trigger> createTriggerBuilder(String groupId, String triggerId, JobDetail jobDetail,
            JobDataMap jobDataMap) {

        // The map passed here is the trigger's own data; it is separate from the JobDetail map
        // that holds the partitions, channel and search definitions.
        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerId, groupId)
                .forJob(jobDetail).usingJobData(jobDataMap);

        return triggerBuilder;
    }

    private List<Trigger> createCronTriggers(ArtifactEventChannel channel, String jobName, JobDetail job,
            List<ArtifactChangeDetectionTriggerData> triggerDataList, boolean isFullScan) {
        // The Set removes duplicate expressions, so partitions sharing a cron expression get one
        // trigger. The order of the cron triggers follows the Set's iteration and is not fixed.
        Set<String> cronExpressions = getCronExpressions(triggerDataList);

        return cronExpressions.stream()
                .map(cron -> createCronTrigger(channel.getId(), buildCronTriggerId(cron, jobName, isFullScan), job,
                        cron, isFullScan))
                .collect(Collectors.toList());
    }

    private Set<String> getCronExpressions(List<ArtifactChangeDetectionTriggerData> triggerDataList) {
        return triggerDataList.stream()
                .filter(triggerData -> HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON
                        .equals(triggerData.getRepeatMethod()))
                .map(triggerData -> triggerData.getCronExpression()).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toSet());
    }

    private Trigger createCronTrigger(String groupId, String triggerId, JobDetail job, String cronExpression,
            boolean isFullScan) {

        // cronSchedule throws for an expression that is not valid Quartz cron, which aborts the
        // whole list. Cron triggers are always marked as not requested.
        TriggerBuilder<CronTrigger> triggerBuilder = TriggerBuilder.newTrigger().withIdentity(triggerId, groupId)
                .forJob(job).usingJobData(createTriggerJobDataMap(isFullScan, false))
                .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression));

        // Change detection cron triggers keep the Quartz default priority.
        if (isFullScan) {
            triggerBuilder.withPriority(FULL_SCAN_PRIORITY);
        }

        return triggerBuilder.build();
    }

    private String buildCronTriggerId(String cron, String jobName, boolean isFullScan) {
        // The expression is part of the name, spaces included, so each distinct expression gets
        // its own trigger key.
        return String.join("-", isFullScan ? FULL_SCAN_ID : CHANGE_DETECTION_ID, CRON_ID, cron, jobName);
    }

    /**
     * A fresh map is created on every call, so the flags and the fixed-delay entry of one trigger
     * never end up in another trigger's data.
     */
    private JobDataMap createTriggerJobDataMap(boolean isFullScan, boolean isRequested) {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("isFullScan", isFullScan);
        jobDataMap.put("isRequested", isRequested);
        return jobDataMap;
    }

    private JobDataMap withPollingInterval(JobDataMap jobDataMap, Duration pollingInterval) {
        // This mutates the given map in place and returns that same map.
        jobDataMap.put("FIXED_DELAY_JOB_DATA", new FixedDelayJobData(pollingInterval.toMillis()));
        return jobDataMap;
    }

    private List<Trigger> concatTriggers(List<Trigger> triggers, Optional<Trigger> trigger) {
        // This appends to the cron trigger list and returns that same list.
        trigger.ifPresent(triggers::add);
        return triggers;
    }

}
