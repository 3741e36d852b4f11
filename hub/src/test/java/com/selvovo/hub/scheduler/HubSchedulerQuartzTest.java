package com.selvovo.hub.scheduler;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.integration.Integration;

import com.selvovo.internal.hub.scheduler.HubSchedulerFactory;
import com.selvovo.metrics.noop.NoOpMetricsService;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

class HubSchedulerQuartzTest {

    private static final String GROUP = "changeDetection";
    /**
     * Runs per job name, written from Quartz worker threads, hence the concurrent collections. It
     * is static because Quartz creates the job instances itself.
     */
    private static final Map<String, List<String>> RUNS = new ConcurrentHashMap<>();

    /**
     * Public and static with a no-argument constructor, so Quartz can instantiate it.
     */
    public static class RecordingJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            String jobId = context.getJobDetail().getKey().getName();
            // Records the id from the merged map, which holds both job and trigger data.
            RUNS.computeIfAbsent(jobId, k -> new CopyOnWriteArrayList<>())
                    .add(context.getMergedJobDataMap().getString(ChangeDetectionJobDataKeys.ID));
        }
    }

    @Test
    void fixedDelayChangeDetectionJobKeepsRunningUntilDeletedWhileOneShotJobRunsOnce() throws Exception {
        Properties properties = new Properties();
        // A unique name keeps this scheduler apart from others in the same JVM. The in-memory
        // store keeps nothing between runs, and two threads let both jobs run at once.
        properties.setProperty("org.quartz.scheduler.instanceName", "hub-test-" + UUID.randomUUID());
        properties.setProperty("org.quartz.threadPool.threadCount", "2");
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler quartz = new HubSchedulerFactory(properties).getScheduler();
        HubScheduler scheduler = new HubScheduler(quartz, new NoOpMetricsService());
        scheduler.start();
        try {
            JobDetail repeating = scheduler.createJob(RecordingJob.class, GROUP, "repeating",
                    Map.of(ChangeDetectionJobDataKeys.ID, "channel-1", ChangeDetectionJobDataKeys.ARTIFACT_EVENT_CHANNEL,
                            channel()));
            JobDetail once = scheduler.createJob(RecordingJob.class, GROUP, "once",
                    Map.of(ChangeDetectionJobDataKeys.ID, "channel-2", ChangeDetectionJobDataKeys.ARTIFACT_EVENT_CHANNEL,
                            channel()));
            // durable jobs exist without triggers, but the group is not yet fully scheduled
            assertThat(scheduler.getJobs(GROUP)).extracting(j -> j.getKey().getName())
                    .containsExactlyInAnyOrder("repeating", "once");
            assertThat(scheduler.hasJobsAndTriggers(GROUP)).isFalse();

            // The fixed delay of 20 travels in the trigger's data and marks the repeating job; the
            // one-shot trigger carries none.
            JobDataMap fixedDelay = new JobDataMap(
                    Map.of(FixedDelayJobData.FIXED_DELAY_JOB_DATA, new FixedDelayJobData(20)));
            Trigger repeatingTrigger = TriggerBuilder.newTrigger().withIdentity("repeating", GROUP)
                    .forJob(repeating).usingJobData(fixedDelay).startNow().build();
            scheduler.schedule(repeatingTrigger);
            // scheduling an existing trigger again is ignored rather than failing
            scheduler.schedule(repeatingTrigger);
            scheduler.schedule(TriggerBuilder.newTrigger().withIdentity("once", GROUP).forJob(once).startNow().build());

            // Three runs show that the job is rescheduled after each run rather than firing once.
            awaitRuns("repeating", 3);
            assertThat(RUNS.get("repeating")).allMatch("channel-1"::equals);
            assertThat(RUNS.get("once")).containsExactly("channel-2");
            // Still false after the runs: the group does not read as fully scheduled.
            assertThat(scheduler.hasJobsAndTriggers(GROUP)).isFalse();

            scheduler.deleteJob(repeating.getKey());
            assertThat(scheduler.getJobs(GROUP)).extracting(j -> j.getKey().getName()).containsExactly("once");
            int runsAfterDelete = RUNS.get("repeating").size();
            Thread.sleep(150);
            // A run already under way when the job was deleted may still record one more.
            assertThat(RUNS.get("repeating")).hasSizeLessThanOrEqualTo(runsAfterDelete + 1);
        } finally {
            scheduler.shutdown();
        }
        assertThat(scheduler.isShutdown()).isTrue();
        // after shutdown the scheduler answers without touching Quartz
        assertThat(scheduler.getJobs(GROUP)).isEmpty();
        assertThat(scheduler.hasJobsAndTriggers(GROUP)).isFalse();
    }

    /** The channel a change detection job carries; the trigger listener reads its integration for metrics. */
    private static ArtifactEventChannel channel() {
        Integration integration = mock(Integration.class);
        when(integration.getId()).thenReturn("integration-1");
        ArtifactEventChannel channel = mock(ArtifactEventChannel.class);
        when(channel.getIntegration()).thenReturn(integration);
        return channel;
    }

    private static void awaitRuns(String jobId, int count) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, then asserts, so a timeout fails showing the
        // runs actually seen.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (RUNS.getOrDefault(jobId, List.of()).size() < count && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
        assertThat(RUNS.getOrDefault(jobId, List.of())).hasSizeGreaterThanOrEqualTo(count);
    }
}
