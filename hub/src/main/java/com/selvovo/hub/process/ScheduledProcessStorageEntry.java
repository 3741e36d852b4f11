/*
 * Holds a scheduled process as a flat record in the form passed to and returned from
 * ScheduledProcessStorageService. It mirrors ScheduledProcess field for field, except that type
 * and processData are Strings rather than a ProcessType and an Object. The constructor null-checks
 * every reference, Optionals included, so absence is always Optional.empty().
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;

public class ScheduledProcessStorageEntry {

    /**
     * The process type as a String, not a ProcessType object.
     */
    private final String type;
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
     * Process data in String form; the Object held by ScheduledProcess is not stored directly.
     */
    private final String processData;
    private final Optional<Instant> prioritized;

    /**
     * Takes the same twelve values, in the same order, as ScheduledProcess's constructor, with
     * type and processData as Strings.
     */
    public ScheduledProcessStorageEntry(String type, String id, Instant created, HubContext targetContext,
            HubContext informationalContext, Optional<Instant> completed, Optional<Instant> lastAttempt, int attempts,
            long completedSteps, Optional<Long> totalSteps, String processData, Optional<Instant> prioritized) {
        this.type = checkNotNull(type, "Must provide type");
        this.id = checkNotNull(id, "Must provide id");
        this.created = checkNotNull(created, "Must provide created");
        this.targetContext = checkNotNull(targetContext, "Must provide targetContext");
        this.informationalContext = checkNotNull(informationalContext, "Must provide informationalContext");
        this.completed = checkNotNull(completed, "Must provide completed");
        this.lastAttempt = checkNotNull(lastAttempt, "Must provide lastAttempt");
        // attempts and completedSteps are stored as given; the non-negative checks are only in
        // ScheduledProcessBuilder's setters.
        this.attempts = attempts;
        this.completedSteps = completedSteps;
        this.totalSteps = checkNotNull(totalSteps, "Must provide totalSteps");
        this.processData = checkNotNull(processData, "Must provide processData");
        this.prioritized = checkNotNull(prioritized, "Must provide prioritized");
    }

    /**
     * @return the type
     */
    public String getType() {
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
    public HubContext getTargetContext() {
        return targetContext;
    }

    /**
     * @return the context
     */
    public HubContext getInformationalContext() {
        return informationalContext;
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
    public String getProcessData() {
        return processData;
    }

    public Optional<Instant> getPrioritized() {
        return prioritized;
    }

}
