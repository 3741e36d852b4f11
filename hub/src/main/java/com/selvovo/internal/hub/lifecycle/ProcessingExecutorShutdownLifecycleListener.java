/*
 * Shuts down the processing-scope scheduled executor when the prepare-stop event arrives, which
 * DefaultProcessingServiceManager publishes before its stop event. The work is handed to
 * ExecutorShutdownService along with this class's logger and the restart-longer-than-expected
 * error type.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.collect.Lists;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecyclePrepareStopEvent;
import com.selvovo.hub.scope.ProcessingScope;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ProcessingExecutorShutdownLifecycleListener
        implements ProcessingLifecycleListener<ProcessingLifecyclePrepareStopEvent> {

    private final Logger logger = LoggerFactory.getLogger(ProcessingExecutorShutdownLifecycleListener.class);
    private final ScheduledExecutorService executorService;
    private final ExecutorShutdownService executorShutdownService;

    @Inject
    public ProcessingExecutorShutdownLifecycleListener(
            @ProcessingScope ScheduledExecutorService executorService,
            ExecutorShutdownService executorShutdownService) {
        this.executorService = executorService;
        this.executorShutdownService = executorShutdownService;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecyclePrepareStopEvent event) {
        // The explicit ExecutorService type argument makes the list a List<ExecutorService> rather
        // than a list of the scheduled subtype. The false flag is passed through unchanged.
        executorShutdownService.shutdown(Lists.<ExecutorService>newArrayList(executorService), false, logger,
                LifecycleErrorType.SERVICES_RESTART_LONGER_THAN_EXPECTED);
    }

}
