/*
 * Holds an immutable snapshot of one scheduled run of a ProcessType: its id, timestamps, target
 * and informational contexts, attempt count, step progress and input data. Instances are built by
 * ScheduledProcessBuilder, whose create fills defaults before calling the package-private
 * constructor. copy goes the other way, to a pre-filled builder, so a changed snapshot can be made
 * without touching this one. Optional fields hold values that may be absent, and the Optional
 * itself is never null.
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;

public class ScheduledProcess {

    private final ProcessType type;
    private final String id;
    private final Instant created;
    private final HubContext targetContext;
    private final HubContext informationalContext;
    private final Optional<Instant> completed;
    private final Optional<Instant> lastAttempt;
    private final int attempts;
    private final long completedSteps;
    private final Optional<Long> totalSteps;
    /**
     * Kept as a plain Object; its runtime class is not checked here against the type's data class.
     */
    private final Object processData;
    private final Optional<Instant> prioritized;

    public static ScheduledProcessBuilder builder() {
        return new ScheduledProcessBuilder();
    }

    /**
     * Every reference argument, including each Optional, is null-checked, so absence must arrive
     * as Optional.empty() rather than null.
     */
    ScheduledProcess(ProcessType type, String id, Instant created,
            HubContext targetContext, HubContext informationalContext, Optional<Instant> completed, Optional<Instant> lastAttempt, int attempts,
            long completedSteps, Optional<Long> totalSteps, Object processData, Optional<Instant> prioritized) {
        this.type = checkNotNull(type);
        this.id = checkNotNull(id);
        this.created = checkNotNull(created);
        this.targetContext = checkNotNull(targetContext);
        this.informationalContext = checkNotNull(informationalContext);
        this.completed = checkNotNull(completed);
        this.lastAttempt = checkNotNull(lastAttempt);
        this.attempts = checkNotNull(attempts);
        this.completedSteps = checkNotNull(completedSteps);
        this.totalSteps = checkNotNull(totalSteps);
        this.processData = checkNotNull(processData);
        this.prioritized = checkNotNull(prioritized);
    }

    /**
     * @return the type
     */
    public ProcessType getType() {
        return type;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the created
     */
    public Instant getCreated() {
        return created;
    }

    /**
     * @return the context
     */
    public HubContext getContext() {
        // Merges the two contexts through HubContext.union with the informational context as
        // receiver; use getTargetContext or getInformationalContext when only one side is wanted.
        return informationalContext.union(targetContext);
    }

    /**
     * @return the context
     */
    public HubContext getInformationalContext() {
        return informationalContext;
    }

    public HubContext getTargetContext() {
        return targetContext;
    }

    /**
     * @return the completed
     */
    public Optional<Instant> getCompleted() {
        return completed;
    }

    /**
     * @return the lastAttempt
     */
    public Optional<Instant> getLastAttempt() {
        return lastAttempt;
    }

    /**
     * @return the attempts
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * @return the completedSteps
     */
    public long getCompletedSteps() {
        return completedSteps;
    }

    /**
     * @return the totalSteps
     */
    public Optional<Long> getTotalSteps() {
        return totalSteps;
    }

    /**
     * @return the processData
     */
    public Object getProcessData() {
        return processData;
    }

    public Optional<Instant> getPrioritized() {
        return prioritized;
    }

    public ScheduledProcessBuilder copy() {
        // Returns a builder holding every field of this snapshot, including id and created, so
        // calling create on it unchanged yields a process with the same values.
        return new ScheduledProcessBuilder(this);
    }

    @Override
    public String toString() {
        // Leaves out contexts, counters and data; an incomplete process shows completed as null.
        return MoreObjects.toStringHelper(ScheduledProcess.class)
                .add("type", type)
                .add("id", id)
                .add("created", created)
                .add("completed", completed.orElse(null))
                .toString();
    }

}
