/*
 * Keeps the participant context in a per-thread slot; DefaultHubExecutor sets and restores it
 * around each run, and code inside a run can read it or widen it.
 */
package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.HubExecutorContextService;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DefaultHubExecutorContextService implements HubExecutorContextService {

    private final ThreadLocal<HubContext> contextHolder = new ThreadLocal<>();

    void setContext(HubContext participantContext) {
        checkNotNull(participantContext);
        contextHolder.set(participantContext);
    }

    void clearContext() {
        // Sets null rather than removing the entry; getParticipantContext then returns empty.
        contextHolder.set(null);
    }

    @Override
    public Optional<HubContext> getParticipantContext() {
        return Optional.ofNullable(contextHolder.get());
    }

    @Override
    public void expandParticipantContext(HubContext additionalContext) {
        checkNotNull(additionalContext, "Must provide additionalContext");
        HubContext current = contextHolder.get();
        // Expanding needs a context already set on this thread, such as inside an executor run,
        // and replaces it with the union.
        checkState(current != null, "Can only expand an existing context");
        contextHolder.set(current.union(additionalContext));
    }

}
