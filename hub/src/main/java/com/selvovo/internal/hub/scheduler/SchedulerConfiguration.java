/*
 * Spring configuration that builds the Quartz scheduler bean. It sizes the scheduler's thread
 * count with a change-detection ThreadPoolCalculator and gives the scheduler a random instance
 * name. It builds the scheduler through HubSchedulerFactory and installs SchedulerJobFactory, so
 * jobs are obtained from the Spring context. The bean is marked to be refreshed on a processing
 * restart, which is when a new pool size can take effect.
 */
package com.selvovo.internal.hub.scheduler;

import com.selvovo.hub.scheduler.error.SchedulingException;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolCalculator;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolCalculatorFactory;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.Properties;
import java.util.UUID;

import javax.inject.Inject;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Hub's spring configuration for the {@link Scheduler}.
 * 
 * 
 */
@Configuration
public class SchedulerConfiguration {

    private static final long MAX_THREADS_PER_CORE = 10L;

    private static final long MIN_THREADS = 10L;

    private static final String THREAD_COUNT_PROPERTY = "org.quartz.threadPool.threadCount";

    private final JobFactory jobFactory;
    private final ThreadPoolCalculatorFactory threadPoolCalculatorFactory;
    private final String schedulerName;

    @Inject
    public SchedulerConfiguration(
            SchedulerJobFactory jobFactory,
            ThreadPoolCalculatorFactory threadPoolCalculatorFactory) {
        this.jobFactory = jobFactory;
        this.threadPoolCalculatorFactory = threadPoolCalculatorFactory;

        // Fixed for the life of this configuration object. The random suffix keeps the name from
        // matching other schedulers registered in Quartz's shared repository.
        this.schedulerName = "QuartzScheduler-" + UUID.randomUUID().toString();
    }

    @Bean
    @RefreshOnProcessingRestart
    public Scheduler quartzScheduler() {
        try {
            Scheduler scheduler = getScheduler(threadPoolCalculatorFactory);
            // Installing the job factory before returning means every job the scheduler runs goes
            // through SchedulerJobFactory.
            scheduler.setJobFactory(jobFactory);

            return scheduler;
        } catch (SchedulerException e) {
            // Bean methods cannot declare the checked SchedulerException, so it is rethrown
            // unchecked.
            throw new SchedulingException(e);
        }
    }

    private Scheduler getScheduler(ThreadPoolCalculatorFactory threadPoolCalculatorFactory) throws SchedulerException {
        Properties props = new Properties();
        ThreadPoolCalculator threadPoolCalculator = threadPoolCalculatorFactory.create(MAX_THREADS_PER_CORE, MIN_THREADS, ThreadPoolCalculatorFactory.PoolType.CHANGE_DETECTION);
        // Example: before initialization the count is 10. Afterwards, with no override, 8 cores, 3
        // enabled integrations and a maximum concurrency of 5, it is max(10, min(80, 15)) = 15. A
        // change-detection override is used as given, raised to at least 1.
        props.setProperty(THREAD_COUNT_PROPERTY, String.valueOf(threadPoolCalculator.calculatePoolSize()));
        props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, schedulerName);
        
        return new HubSchedulerFactory(props).getScheduler();
    }
}
