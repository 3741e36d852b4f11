/*
 * StdSchedulerFactory whose getScheduler calls are serialized on one static lock shared by every
 * instance. Concurrent factories therefore cannot create or look up schedulers at the same time.
 */
package com.selvovo.internal.hub.scheduler;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A {@link StdSchedulerFactory} that ensure getScheduler is synchronized.
 * 
 */
public class HubSchedulerFactory extends StdSchedulerFactory {

    private static final Object LOCK = new Object();

    public HubSchedulerFactory(Properties props) throws SchedulerException {
        super(props);
    }

    @Override
    public Scheduler getScheduler() throws SchedulerException {
        synchronized (LOCK) {
            return super.getScheduler();
        }
    }
}
