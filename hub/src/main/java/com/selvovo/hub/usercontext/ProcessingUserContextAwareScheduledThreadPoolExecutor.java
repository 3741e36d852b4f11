/*
 * Scheduled executor that layers ProcessingScope over its parent's task wrapping. Each task passed
 * to wrap goes through the parent's wrap first, and the result is then handed to the shared
 * ScopeDetector, so the processing scope encloses everything the parent added.
 */
package com.selvovo.hub.usercontext;

import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.ScopeDetector;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

import org.eclipse.jdt.annotation.Nullable;

public class ProcessingUserContextAwareScheduledThreadPoolExecutor extends UserContextAwareScheduledThreadPoolExecutor {

    /**
     * Supplied by the factory; it places each already-wrapped task in ProcessingScope.
     */
    private final ScopeDetector scopeDetector;

    public ProcessingUserContextAwareScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory,
            UserContextAwareTaskWrapper userContextAwareTaskWrapper,
            ScopeDetector scopeDetector) {
        super(corePoolSize, threadFactory, userContextAwareTaskWrapper);
        this.scopeDetector = scopeDetector;
    }

    @Override
    protected @Nullable Runnable wrap(@Nullable Runnable command) {
        // A null command, or a null from the parent's wrap, comes back as null rather than being
        // scoped.
        return Optional.ofNullable(super.wrap(command)).map(this::wrapInProcessingScope).orElse(null);
    }

    @Override
    protected @Nullable <T> Callable<T> wrap(@Nullable Callable<T> callable) {
        // Callables follow the same order: parent wrapping first, with the scope applied last so
        // it is outermost.
        return Optional.ofNullable(super.wrap(callable)).map(this::wrapInProcessingScope).orElse(null);
    }

    private Runnable wrapInProcessingScope(Runnable command) {
        return scopeDetector.wrapInScope(ProcessingScope.class, command);
    }

    private <T> Callable<T> wrapInProcessingScope(Callable<T> callable) {
        return scopeDetector.wrapInScope(ProcessingScope.class, callable);
    }
}
