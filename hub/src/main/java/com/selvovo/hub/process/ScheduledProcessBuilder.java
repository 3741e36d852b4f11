/*
 * Assembles a ScheduledProcess through fluent setters that validate as they go: reference setters
 * reject null and the counter setters reject negatives, while processData and prioritized accept
 * null. create then checks that a type and process data are present, fills defaults for id,
 * created time and the two contexts, and wraps nullable fields into Optionals. The copy
 * constructor unwraps a snapshot's Optionals back to nullable fields, so a copy, modify and create
 * round trip keeps anything not changed.
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class ScheduledProcessBuilder {

    private @Nullable ProcessType type;
    private @Nullable String id;
    private @Nullable Instant created;
    private @Nullable HubContext targetContext;
    /**
     * Null means not completed; the completed setter refuses null, so this builder cannot clear a
     * completion already copied in.
     */
    private @Nullable Instant completed;
    private @Nullable Instant lastAttempt;
    /**
     * Starts at 0 for a new builder; the attempts setter rejects negatives with
     * IllegalArgumentException.
     */
    private int attempts;
    private long completedSteps;
    /**
     * Null means no total was set; create wraps null as Optional.empty().
     */
    private @Nullable Long totalSteps;
    private @Nullable Object processData;
    @Nullable
    private HubContext informationalContext;
    @Nullable
    private Instant prioritized;

    /**
     * Package-private; code in other packages starts from ScheduledProcess.builder() or
     * ScheduledProcess.copy().
     */
    ScheduledProcessBuilder() {
    }

    /**
     * Each Optional is unwrapped with orElse(null), the builder's way of marking an unset value.
     */
    ScheduledProcessBuilder(ScheduledProcess scheduledProcess) {
        checkNotNull(scheduledProcess);
        this.type = scheduledProcess.getType();
        this.id = scheduledProcess.getId();
        this.created = scheduledProcess.getCreated();
        this.targetContext = scheduledProcess.getTargetContext();
        this.informationalContext = scheduledProcess.getInformationalContext();
        this.completed = scheduledProcess.getCompleted().orElse(null);
        this.lastAttempt = scheduledProcess.getLastAttempt().orElse(null);
        this.attempts = scheduledProcess.getAttempts();
        this.completedSteps = scheduledProcess.getCompletedSteps();
        this.totalSteps = scheduledProcess.getTotalSteps().orElse(null);
        this.processData = scheduledProcess.getProcessData();
        this.prioritized = scheduledProcess.getPrioritized().orElse(null);
    }

    /**
     * @return the type
     */
    public @Nullable ProcessType getType() {
        return type;
    }

    /**
     * @return the id
     */
    public @Nullable String getId() {
        return id;
    }

    /**
     * @return the created
     */
    public @Nullable Instant getCreated() {
        return created;
    }

    /**
     * @return the context
     */
    public @Nullable HubContext getTargetContext() {
        return targetContext;
    }

    /**
     * @return the context
     */
    public @Nullable HubContext getInformationalContext() {
        return informationalContext;
    }

    /**
     * @return the completed
     */
    public @Nullable Instant getCompleted() {
        return completed;
    }

    /**
     * @return the lastAttempt
     */
    public @Nullable Instant getLastAttempt() {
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
    public @Nullable Long getTotalSteps() {
        return totalSteps;
    }

    /**
     * @return the processData
     */
    public @Nullable Object getProcessData() {
        return processData;
    }

    @Nullable
    public Instant getPrioritized() {
        return prioritized;
    }

    public ScheduledProcessBuilder type(ProcessType type) {
        this.type = checkNotNull(type, "Must provide type");
        return this;
    }

    public ScheduledProcessBuilder id(String id) {
        this.id = checkNotNull(id, "Must provide id");
        return this;
    }

    public ScheduledProcessBuilder completed(Instant completed) {
        this.completed = checkNotNull(completed, "Must provide completed");
        return this;
    }

    public ScheduledProcessBuilder created(Instant created) {
        this.created = checkNotNull(created, "Must provide created");
        return this;
    }

    public ScheduledProcessBuilder targetContext(HubContext targetContext) {
        this.targetContext = checkNotNull(targetContext, "Must provide targetContext");
        return this;
    }

    public ScheduledProcessBuilder informationalContext(HubContext informationalContext) {
        this.informationalContext = checkNotNull(informationalContext, "Must provide informationalContext");
        return this;
    }

    public ScheduledProcessBuilder lastAttempt(Instant lastAttempt) {
        this.lastAttempt = checkNotNull(lastAttempt, "Must provide lastAttempt");
        return this;
    }

    public ScheduledProcessBuilder attempts(int attempts) {
        checkArgument(attempts >= 0, "attempts must be non-negative");
        this.attempts = attempts;
        return this;
    }

    public ScheduledProcessBuilder completedSteps(long completedSteps) {
        checkArgument(completedSteps >= 0, "completedSteps must be non-negative");
        this.completedSteps = completedSteps;
        return this;
    }

    public ScheduledProcessBuilder totalSteps(long totalSteps) {
        // Accepts zero; a negative value throws IllegalArgumentException before the field changes.
        checkArgument(totalSteps >= 0, "totalSteps must be non-negative");
        this.totalSteps = totalSteps;
        return this;
    }

    /**
     * Null is accepted here but makes create fail its processData check.
     */
    public ScheduledProcessBuilder processData(Object processData) {
        this.processData = processData;
        return this;
    }

    /**
     * Unlike the other Instant setters, this one allows null, which clears a priority copied from
     * an existing process.
     */
    public ScheduledProcessBuilder prioritized(@Nullable Instant prioritized) {
        this.prioritized = prioritized;
        return this;
    }

    /**
     * Throws IllegalStateException if type or processData was never set. For example,
     * builder().type(t).processData(d).create() gives a fresh random UUID id, created set to
     * Instant.now(), empty contexts, zero attempts and steps, and empty completed, lastAttempt,
     * totalSteps and prioritized.
     */
    public ScheduledProcess create() {
        checkState(type != null, "Must provide a type");
        checkState(processData != null, "Must provide processData");
        // The generated id is not written back to the builder, so calling create twice on a
        // builder without an id produces two processes with different ids; the same holds for
        // created.
        String id = this.id == null ? UUID.randomUUID().toString() : checkNotNull(this.id);
        Instant created = this.created == null ? Instant.now() : checkNotNull(this.created);
        // firstNonNull returns its second argument when the first is null, so an unset context
        // becomes HubContext.empty().
        HubContext effectiveTargetContext = MoreObjects.firstNonNull(targetContext, HubContext.empty());
        HubContext effectiveInformationContext = MoreObjects.firstNonNull(informationalContext, HubContext.empty());
        return new ScheduledProcess(
                checkNotNull(type),
                id,
                created,
                effectiveTargetContext,
                effectiveInformationContext,
                Optional.ofNullable(completed),
                Optional.ofNullable(lastAttempt),
                attempts,
                completedSteps,
                Optional.ofNullable(totalSteps),
                checkNotNull(processData),
                Optional.ofNullable(prioritized));
    }

}
