package com.selvovo.hub.scope;

import com.google.common.base.Preconditions;

import java.lang.annotation.Annotation;
import java.util.concurrent.Callable;

import org.springframework.stereotype.Component;

/**
 * <p>
 * Provides access to HubScope.
 * </p>
 *
 */
@Component
public class ScopeDetector {
    /**
     * Every thread starts in ApplicationScope until a wrapper sets a different scope.
     */
    private final ThreadLocal<Class<? extends Annotation>> scope = ThreadLocal.withInitial(() -> ApplicationScope.class);

    /**
     * Checks whether the current thread is known to be in the given scope.
     */
    public boolean isInScope(Class<? extends Annotation> scope) {
        // Compares by identity, so each scope annotation class matches only itself.
        return this.scope.get() == scope;
    }

    /**
     * Checks whether the current thread has access to beans which are annotated with
     * {@link RefreshOnProcessingRestart}.
     */
    public boolean isProcessingStateAccessible() {
        return isInScope(ProcessingScope.class);
    }

    /**
     * Wraps the given {@code runnable} such that the given scope is known to be set during execution.
     * The original scope is set before completion.
     */
    public Runnable wrapInScope(Class<? extends Annotation> scope, Runnable runnable) {
        return toRunnable(wrapInScope(scope, toCallable(runnable)));
    }

    /**
     * Wraps the given {@code callable} such that the given scope is known to be set during execution.
     * The original scope is set before completion.
     */
    public <T> Callable<T> wrapInScope(Class<? extends Annotation> scope, Callable<T> callable) {
        // Validated when the wrapper is built, not when it runs.
        Preconditions.checkArgument(scope.getAnnotation(HubScope.class) != null, "scope must be a HubScope but was %s",
                scope.getSimpleName());
        return () -> {
            // The previous scope is captured at call time, so nested wrappers restore correctly
            // when they unwind.
            Class<? extends Annotation> initialScope = this.scope.get();
            try {
                this.scope.set(scope);
                return callable.call();
            } finally {
                // Restored in finally, so a thrown exception cannot leave a pooled thread in the
                // wrong scope.
                this.scope.set(initialScope);
            }
        };
    }

    private Callable<?> toCallable(Runnable runnable) {
        return () -> {
            runnable.run();
            return true;
        };
    }

    private Runnable toRunnable(Callable<?> callable) {
        return () -> {
            try {
                callable.call();
            } catch (Throwable e) {
                // Lets checked exceptions from the callable pass through Runnable.run without
                // being wrapped.
                throw sneakyThrow(e);
            }
        };
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
