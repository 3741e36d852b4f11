/*
 * Wraps a Quartz Scheduler so that starting, stopping, adding jobs and changing triggers go
 * through callWithRetry, which repeats a failing operation up to five times before passing on the
 * last SchedulingException. start registers the job and trigger listeners before starting the
 * scheduler. shutdown stops the scheduler, polls for running jobs until none remain or the timeout
 * passes, then interrupts whatever is still running. Once the scheduler reports it is shut down,
 * schedule, deleteJob, rescheduleJob, getJobs and hasJobsAndTriggers return without touching it.
 */
package com.selvovo.hub.scheduler;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.scheduler.error.SchedulingException;
import com.selvovo.internal.hub.scheduler.FixedDelayJobListener;
import com.selvovo.internal.hub.scheduler.LoggingTriggerListener;
import com.selvovo.metrics.MetricsService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Used to manage the {@link Scheduler} that is used to schedule {@link Job}s. This wraps the interface of the
 * {@link Scheduler} and adds error handling by retrying failed operations.
 *
 */
@Component
public class HubScheduler {

    /**
     * Total number of attempts callWithRetry makes, counting the first; attempts follow one
     * another with no pause.
     */
    private static final int MAX_RETRY_SCHEDULE_COUNT = 5;
    /**
     * Upper bound on how long shutdown waits for running jobs, 30000 ms, before interrupting them.
     */
    private static final long FORCE_SHUTDOWN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
    /**
     * Polling period of 100 ms; toMillis on a millisecond value returns it unchanged.
     */
    private static final long CHECK_RUNNING_JOBS_POLLING_INTERVAL = TimeUnit.MILLISECONDS.toMillis(100);

    private final Scheduler scheduler;
    private final MetricsService metricsService;
    private final Logger logger;
    private final long forceShutdownTimeout;

    @Inject
    public HubScheduler(Scheduler scheduler, MetricsService metricsService) {
        this(scheduler, metricsService, FORCE_SHUTDOWN_TIMEOUT);
    }

    /**
     * Lets the shutdown wait be set directly, so a caller can use a shorter bound than the 30
     * second default.
     */
    HubScheduler(Scheduler scheduler, MetricsService metricsService, long forceShutdownTimeout) {
        this.scheduler = scheduler;
        this.metricsService = metricsService;
        this.logger = LoggerFactory.getLogger(HubScheduler.class);
        this.forceShutdownTimeout = forceShutdownTimeout;
    }

    /**
     * Listeners are added before the scheduler starts so they are attached from its first firing;
     * a failure to add one throws IllegalStateException and is not retried.
     */
    void start() {
        addJobListener();
        addTriggerListener();

        callWithRetry(() -> {
            try {
                scheduler.start();
            } catch (SchedulerException e) {
                logger.warn("Failed to start the scheduler", e);
                throw new SchedulingException(e);
            }
            return true;
        });
    }

    void shutdown() {
        // Order matters: shutdown stops new firings, the wait lets running jobs finish, and only
        // jobs still running afterwards are interrupted. A SchedulerException at any step repeats
        // all three steps.
        callWithRetry(() -> {
            try {
                scheduler.shutdown();
                waitForJobsToComplete();
                interruptJobs();
            } catch (SchedulerException e) {
                logger.warn("Failed to shutdown the scheduler", e);
                throw new SchedulingException(e);
            }
            return true;
        });
    }

    /**
     * Not retried: a failure to read the metadata is wrapped in SchedulingException and thrown at
     * once.
     */
    public int getThreadPoolSize() {
        try {
            return scheduler.getMetaData().getThreadPoolSize();
        } catch (SchedulerException e) {
            logger.warn("Failed to get thread pool size", e);
            throw new SchedulingException(e);
        }
    }

    public JobDetail createJob(Class<? extends Job> jobClass, String groupId, String jobId,
            Map<String, Object> params) {
        // storeDurably keeps the job stored even while no trigger points at it, so a job can be
        // created before any trigger is scheduled for it.
        JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobId, groupId).storeDurably().build();

        // Parameters go into the job data map before addJob so the stored job carries them; an
        // empty map adds nothing.
        params.entrySet().forEach(param -> jobDetail.getJobDataMap().put(param.getKey(), param.getValue()));

        callWithRetry(() -> {
            try {
                // Replace is true, so adding a job whose key already exists overwrites it, and a
                // retried add does not fail on the duplicate.
                scheduler.addJob(jobDetail, true, true);
            } catch (SchedulerException e) {
                logger.warn(MessageFormat.format("Failed to add job {0} to the scheduler", jobDetail.getKey()), e);
                throw new SchedulingException(e);
            }
            return true;
        });

        return jobDetail;
    }

    public void schedule(Trigger trigger) {
        if (isShutdown()) {
            logger.trace("Scheduler is shutdown. Not scheduling job {} with trigger {}", trigger.getJobKey(),
                    trigger.getKey());
            return;
        }
        callWithRetry(() -> {
            try {
                // Checking for an existing trigger key makes the call idempotent: a repeated call
                // or a retry logs and skips instead of failing on the duplicate key.
                if (scheduler.checkExists(trigger.getKey())) {
                    logger.trace("Trigger {} already exists. Not scheduling the trigger again.", trigger.getKey());
                } else {
                    logger.trace("Scheduling job {} with trigger {}.", trigger.getJobKey(), trigger.getKey());
                    scheduler.scheduleJob(trigger);
                }
            } catch (SchedulerException e) {
                logger.warn(MessageFormat.format("Failed to schedule trigger {0} with job {1}", trigger.getKey(),
                        trigger.getJobKey()), e);
                throw new SchedulingException(e);
            }
            return true;
        });
    }

    public void deleteJob(JobKey jobKey) {
        if (isShutdown()) {
            logger.trace("Scheduler is shutdown. Not deleting job {}", jobKey);
            return;
        }
        callWithRetry(() -> {
            try {
                // A false result, meaning no job with that key was found, is only logged and does
                // not cause another attempt.
                final boolean jobDeleted = scheduler.deleteJob(jobKey);
                if (!jobDeleted) {
                    logger.warn("Failed to delete job {}", jobKey);
                }
            } catch (SchedulerException e) {
                logger.warn(MessageFormat.format("Failed to delete job {0}", jobKey), e);
                throw new SchedulingException(e);
            }
            return true;
        });
    }

    public void rescheduleJob(TriggerKey oldTriggerKey, Trigger newTrigger) {
        if (isShutdown()) {
            logger.trace("Scheduler is shutdown. Not rescheduling job with old trigger {} and new trigger {}",
                    oldTriggerKey, newTrigger.getKey());
            return;
        }
        callWithRetry(() -> {
            try {
                scheduler.rescheduleJob(oldTriggerKey, newTrigger);
            } catch (SchedulerException e) {
                logger.warn(MessageFormat.format("Failed to schedule job {0}", newTrigger.getJobKey()), e);
                throw new SchedulingException(e);
            }
            return true;
        });
    }

    /**
     * After shutdown the result is an empty list, the same as for a group that holds no jobs.
     */
    public List<JobDetail> getJobs(final String groupName) {
        if (isShutdown()) {
            logger.trace("Scheduler is shutdown. Not getting jobs in group {}", groupName);
            return Collections.emptyList();
        }
        return callWithRetry(() -> {
            try {
                final Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName));
                final List<JobDetail> jobDetails = new ArrayList<>(jobKeys.size());

                // One lookup per key; a failure on any of them repeats the whole listing on the
                // next attempt.
                for (JobKey jobKey : jobKeys) {
                    jobDetails.add(scheduler.getJobDetail(jobKey));
                }
                return jobDetails;
            } catch (SchedulerException e) {
                logger.warn(MessageFormat.format("Failed to get the list of jobs for group {0}", groupName), e);
                throw new SchedulingException(e);
            }
        });
    }

    /**
     * True only if the group has at least one job and every job has at least one trigger; an empty
     * group gives false. A SchedulerException while reading triggers is logged and reported as
     * false, while a SchedulingException from getJobs propagates.
     */
    public boolean hasJobsAndTriggers(String groupName) {
        if (isShutdown()) {
            logger.trace("Scheduler is shutdown. Not checking for jobs and triggers for group {}", groupName);
            return false;
        }
        try {
            final List<JobDetail> jobs = getJobs(groupName);
            if (jobs.isEmpty()) {
                return false;
            }
            for (JobDetail job : jobs) {
                if (scheduler.getTriggersOfJob(job.getKey()).isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (SchedulerException e) {
            logger.warn(MessageFormat.format("Failed to check jobs and triggers for group {0}", groupName), e);
        }
        return false;
    }

    /**
     * Not retried; a failure surfaces as SchedulingException, including from the early-return
     * checks in the other methods.
     */
    public boolean isShutdown() {
        try {
            return scheduler.isShutdown();
        } catch (SchedulerException e) {
            throw new SchedulingException(e);
        }
    }

    private void addJobListener() {
        try {
            // The fixed-delay listener is given this wrapper rather than the raw Quartz scheduler.
            scheduler.getListenerManager().addJobListener(new FixedDelayJobListener(this));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addTriggerListener() {
        try {
            scheduler.getListenerManager().addTriggerListener(new LoggingTriggerListener(scheduler, metricsService));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each attempt runs the callable through CheckedExecutor, and only a SchedulingException leads
     * to another attempt. After five failures the last exception is thrown; since every pass
     * through the loop either returns or stores an exception, the Optional is never empty at the
     * throw.
     */
    private <T> T callWithRetry(Callable<T> callable) {
        Optional<SchedulingException> exception = Optional.empty();

        for (int attempt = 0; attempt < MAX_RETRY_SCHEDULE_COUNT; attempt++) {
            try {
                return CheckedExecutor.call(callable);
            } catch (SchedulingException e) {
                exception = Optional.of(e);
            }
        }
        throw exception.get();
    }

    private void waitForJobsToComplete() {
        // The latch starts at one and drops to zero the first time a poll sees no running jobs;
        // later countDown calls leave it at zero.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            // The first check runs immediately, then every 100 ms; with one job ending at 250 ms,
            // the check at about 300 ms releases the wait.
            executor.scheduleAtFixedRate(checkCurrentlyRunningJobs(countDownLatch), 0,
                    CHECK_RUNNING_JOBS_POLLING_INTERVAL, TimeUnit.MILLISECONDS);
            // The await result is ignored, so reaching the timeout simply ends the wait and
            // shutdown goes on to interruptJobs.
            CheckedExecutor.call(() -> countDownLatch.await(forceShutdownTimeout, TimeUnit.MILLISECONDS));
        } finally {
            // shutdownNow stops the polling task whether the latch was released or the wait timed
            // out.
            executor.shutdownNow();
        }
    }

    private Runnable checkCurrentlyRunningJobs(CountDownLatch countDownLatch) {
        return () -> {
            final List<JobExecutionContext> currentlyExecutingJobs = CheckedExecutor
                    .call(() -> scheduler.getCurrentlyExecutingJobs());

            if (currentlyExecutingJobs.isEmpty()) {
                countDownLatch.countDown();
            }
        };
    }

    /**
     * Interrupts each job still running after the wait, by job key; for subclasses of
     * HubInterruptableJob this interrupts their executing thread.
     */
    private void interruptJobs() throws SchedulerException {
        scheduler.getCurrentlyExecutingJobs().forEach(
                executingJob -> CheckedExecutor.call(() -> scheduler.interrupt(executingJob.getJobDetail().getKey())));
    }
}
