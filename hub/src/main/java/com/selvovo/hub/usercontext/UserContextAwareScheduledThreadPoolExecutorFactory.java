/*
 * Spring component that builds the three scheduled executor variants from one injected task
 * wrapper and scope detector. Each create method builds its executor with the caller's pool size
 * and thread factory and passes in the shared wrapper; only the processing variant also receives
 * the detector. Each method then turns off running delayed tasks after shutdown before returning
 * the executor.
 */
package com.selvovo.hub.usercontext;

import com.selvovo.hub.scope.ScopeDetector;

import java.util.concurrent.ThreadFactory;

import org.springframework.stereotype.Component;

@Component
public class UserContextAwareScheduledThreadPoolExecutorFactory {

    /**
     * This single wrapper instance is shared by every executor that this factory creates.
     */
    private final UserContextAwareTaskWrapper userContextAwareTaskWrapper;

    private final ScopeDetector scopeDetector;

    public UserContextAwareScheduledThreadPoolExecutorFactory(
            UserContextAwareTaskWrapper userContextAwareTaskWrapper,
            ScopeDetector scopeDetector) {
        this.userContextAwareTaskWrapper = userContextAwareTaskWrapper;
        this.scopeDetector = scopeDetector;
    }

    public ApplicationUserContextAwareScheduledThreadPoolExecutor createApplicationExecutor(int corePoolSize, ThreadFactory threadFactory) {
        ApplicationUserContextAwareScheduledThreadPoolExecutor executor =
                new ApplicationUserContextAwareScheduledThreadPoolExecutor(corePoolSize, threadFactory,
                        userContextAwareTaskWrapper);
        // When this is false, delayed tasks still queued at shutdown are cancelled instead of run;
        // each create method below applies the same setting.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        return executor;
    }

    public RestUserContextAwareScheduledThreadPoolExecutor createRestExecutor(int corePoolSize, ThreadFactory threadFactory) {
        RestUserContextAwareScheduledThreadPoolExecutor executor =
                new RestUserContextAwareScheduledThreadPoolExecutor(corePoolSize, threadFactory,
                        userContextAwareTaskWrapper);
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        return executor;
    }

    public ProcessingUserContextAwareScheduledThreadPoolExecutor createProcessingExecutor(int corePoolSize, ThreadFactory threadFactory) {
        ProcessingUserContextAwareScheduledThreadPoolExecutor executor =
                new ProcessingUserContextAwareScheduledThreadPoolExecutor(corePoolSize, threadFactory,
                        userContextAwareTaskWrapper, scopeDetector);
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        return executor;
    }

}
