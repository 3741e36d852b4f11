/*
 * Base for Quartz jobs that are stopped by interrupting the thread running them. execute records
 * the job's context and the current thread in an atomic reference, runs the subclass's executeJob,
 * and clears the reference in a finally block even if the job throws. interrupt reads that
 * reference from another thread and interrupts the recorded thread, so a subclass only stops if
 * executeJob responds to its thread's interrupt status.
 */
package com.selvovo.hub.scheduler;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.TriggerKey;
import org.quartz.UnableToInterruptJobException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HubInterruptableJob implements InterruptableJob {

    /**
     * Pairs the context with the thread running it, so interrupt can reach the thread and log the
     * trigger key.
     */
    static class JobReference {

        private final JobExecutionContext context;
        private final Thread executingThread;

        JobReference(JobExecutionContext context, Thread executingThread) {
            this.context = context;
            this.executingThread = executingThread;
        }

        public Thread getThread() {
            return executingThread;
        }

        public JobExecutionContext getContext() {
            return context;
        }
    }

    private final AtomicReference<JobReference> jobReference = new AtomicReference<>();
    private final Logger logger = LoggerFactory.getLogger(HubInterruptableJob.class);

    @Override
    public void execute(@Nullable JobExecutionContext context) throws JobExecutionException {
        // checkNotNull runs before the reference is set, so a null context throws and leaves the
        // reference empty.
        this.jobReference.set(new JobReference(Preconditions.checkNotNull(context), Thread.currentThread()));
        try {
            executeJob(context);
        } finally {
            this.jobReference.set(null);
        }
    }

    /**
     * Executes a job synchronously until it either completes or is interrupted.
     *
     * @param context
     *            context for the job
     */
    protected abstract void executeJob(@Nullable JobExecutionContext context);

    @Override
    public void interrupt() throws UnableToInterruptJobException {
        // A null reference means no execution is in progress, so nothing is interrupted or logged.
        final JobReference job = jobReference.get();
        if (job != null) {
            job.getThread().interrupt();

            final TriggerKey triggerKey = job.getContext().getTrigger().getKey();
            logger.trace("Job with trigger {} was interrupted", triggerKey);
        }
    }
}
