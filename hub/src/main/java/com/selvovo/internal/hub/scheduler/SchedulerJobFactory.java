/*
 * Quartz JobFactory that takes each job instance from the Spring context by its job class and
 * requires it to be an InterruptableJob. It wraps the job so that execution runs inside the
 * user-context wrapper, which in turn runs inside the processing scope. Interrupts pass straight
 * through to the inner job.
 */
package com.selvovo.internal.hub.scheduler;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.ScopeDetector;
import com.selvovo.hub.usercontext.UserContextAwareTaskWrapper;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.UnableToInterruptJobException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SchedulerJobFactory implements JobFactory {
    private final ApplicationContext context;
    private final UserContextAwareTaskWrapper wrapper;
    private final ScopeDetector scopeDetector;

    /**
     * Wraps a Job in a user context and processing scoped wrapper.
     */
    class UserContextAwareJobWrapper implements InterruptableJob {

        private final InterruptableJob job;

        public UserContextAwareJobWrapper(InterruptableJob job) {
            this.job = job;
        }

        @Override
        public void execute(@Nullable final JobExecutionContext context)
                throws JobExecutionException {
            // A Runnable cannot throw the checked JobExecutionException, so the exception is
            // handed to CheckedExecutor.propagate instead.
            Runnable wrappedRunnable = wrapper.wrap(() -> {
                try {
                    job.execute(context);
                } catch (JobExecutionException e) {
                    CheckedExecutor.propagate(e);
                }
            });

            // The scope wrapping is applied last, so the processing scope is the outermost layer
            // and is active while the user-context wrapper runs the job.
            scopeDetector.wrapInScope(ProcessingScope.class,
                    Preconditions.checkNotNull(wrappedRunnable, "Runnable must not be null")).run();
        }

        @Override
        public void interrupt() throws UnableToInterruptJobException {
            job.interrupt();
        }
    }

    @Inject
    public SchedulerJobFactory(ApplicationContext context, UserContextAwareTaskWrapper wrapper, ScopeDetector scopeDetector) {
        this.context = context;
        this.wrapper = wrapper;
        this.scopeDetector = scopeDetector;
    }

    @Override
    public Job newJob(@Nullable TriggerFiredBundle bundle, @Nullable Scheduler scheduler) throws SchedulerException {
        // Spring's getBean by class fails unless exactly one bean matches the job class.
        Job job = (Job) context.getBean(Preconditions.checkNotNull(bundle).getJobDetail().getJobClass());
        // Any job that isn't interruptable is rejected with IllegalStateException before it is
        // wrapped.
        Preconditions.checkState(job instanceof InterruptableJob, "Job must be an instance of InterruptableJob");
        return new UserContextAwareJobWrapper((InterruptableJob) job);
    }
}
