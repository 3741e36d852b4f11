/*
 * Tracks, per thread, whether the current unit of work may be retried and which events should
 * replace it if not. reset() must run first on a thread and creates a retryable context with no
 * replacement events. setNotRetryable then swaps in a non-retryable context, and the getters read
 * the current thread's context.
 */
package com.selvovo.internal.services.executor;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.services.executor.RetryableContextService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DefaultRetryableContextService implements RetryableContextService {

    static class RetryContext {
        private final boolean retryable;
        private final List<ArtifactEvent> replacementEvents;

        RetryContext(boolean retryable, List<ArtifactEvent> replacementEvents) {
            this.retryable = retryable;
            // The copy fixes the list at construction and rejects null elements.
            this.replacementEvents = ImmutableList.copyOf(replacementEvents);
        }

        public boolean isRetryable() {
            return retryable;
        }

        public List<ArtifactEvent> getReplacementEvents() {
            return replacementEvents;
        }
    }

    private final ThreadLocal<RetryContext> contextHolder = new ThreadLocal<>();

    @Override
    public void setNotRetryable() {
        setNotRetryable(ImmutableList.<ArtifactEvent> of());
    }

    @Override
    public void setNotRetryable(List<ArtifactEvent> replacementEvents) {
        Preconditions.checkNotNull(replacementEvents, "Must provide replacementEvents");
        RetryContext current = contextHolder.get();
        // Without a prior reset() on this thread this throws IllegalStateException.
        Preconditions.checkState(current != null, "Can only setNotRetryable on an existing context");
        contextHolder.set(new RetryContext(false, replacementEvents));
    }

    @Override
    public boolean isRetryable() {
        return Preconditions.checkNotNull(contextHolder.get()).isRetryable();
    }

    public List<ArtifactEvent> getReplacementEvents() {
        // Like isRetryable, this throws NullPointerException if reset() was never called on this
        // thread.
        return contextHolder.get().getReplacementEvents();
    }

    public void reset() {
        contextHolder.set(new RetryContext(true, ImmutableList.<ArtifactEvent> of()));
    }
}
