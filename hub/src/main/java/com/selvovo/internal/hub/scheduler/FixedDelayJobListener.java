/*
 * Quartz job listener that reschedules, after each run, any job whose merged data map carries a
 * FixedDelayJobData entry. It rebuilds the trigger that just fired with the same settings but a
 * new start time taken from that data, then swaps it in through HubScheduler under the old
 * trigger's key. Jobs without the entry are left as they are.
 */
package com.selvovo.internal.hub.scheduler;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scheduler.FixedDelayJobData;
import com.selvovo.hub.scheduler.HubScheduler;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.listeners.JobListenerSupport;

/**
 * A listener that will reschedule jobs configured with a fixed delay.
 * 
 */
public class FixedDelayJobListener extends JobListenerSupport {

    private static final String FIXED_JOB_LISTENER_NAME = "FixedDelayJobListener";

    private final HubScheduler hubScheduler;

    public FixedDelayJobListener(HubScheduler hubScheduler) {
        this.hubScheduler = hubScheduler;
    }

    @Override
    public String getName() {
        return FIXED_JOB_LISTENER_NAME;
    }

    @Override
    public void jobWasExecuted(@Nullable JobExecutionContext context,
            @Nullable JobExecutionException jobException) {
        // Turns a missing context into a NullPointerException carrying this message.
        Preconditions.checkNotNull(context, "Job execution context must be present");

        JobDataMap jobDataMap = context.getMergedJobDataMap();

        // Returning before the cast means only jobs scheduled with this key are touched.
        // jobException is never checked, so a job that threw is rescheduled too.
        if (!jobDataMap.containsKey("FIXED_DELAY_JOB_DATA")) {
            return;
        }

        FixedDelayJobData jobData = (FixedDelayJobData) jobDataMap
                .get("FIXED_DELAY_JOB_DATA");

        Trigger newTrigger = buildNewTrigger(context, jobData);

        TriggerKey oldTriggerKey = context.getTrigger().getKey();

        // Rescheduling under the old key replaces the trigger that just fired instead of adding a
        // second one.
        hubScheduler.rescheduleJob(oldTriggerKey, newTrigger);
    }

    private Trigger buildNewTrigger(JobExecutionContext context,
            FixedDelayJobData jobData) {
        // The next run time comes from the job data rather than from the trigger's own schedule.
        Date runTime = jobData.getNextScheduleDate();

        // getTriggerBuilder starts from the existing trigger's key, job and schedule, so only the
        // start time changes.
        return context.getTrigger().getTriggerBuilder().startAt(runTime)
                .build();
    }
}
