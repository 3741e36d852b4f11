/*
 * Collects activity filter criteria step by step and turns them into an ActivityFilter. All seven
 * fields start as Optional.empty(), each setter replaces one field with a non-null Optional and
 * returns the builder for chaining, and create() hands the builder to the ActivityFilter
 * constructor, which reads the getters. The builder stays usable after create(), so several
 * filters can be built from one by changing fields between calls.
 */
package com.selvovo.hub.activity;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter.TextFilterType;
import com.selvovo.hub.model.TimeFrame;

import java.util.Optional;

public class ActivityFilterBuilder {

    private Optional<ActivityFilter.EventState> eventState;
    private Optional<String> integrationScenarioId;
    private Optional<String> text;
    private Optional<TextFilterType> textFilterType;
    private Optional<TimeFrame> createdTimeFrame;
    private Optional<TimeFrame> lastAttemptTimeFrame;
    private Optional<Boolean> integrationEnabled;

    /**
     * Package-private, so callers outside the package obtain a builder through
     * ActivityFilter.builder(); every criterion starts empty.
     */
    ActivityFilterBuilder() {
        eventState = Optional.empty();
        integrationScenarioId = Optional.empty();
        text = Optional.empty();
        textFilterType = Optional.empty();
        createdTimeFrame = Optional.empty();
        lastAttemptTimeFrame = Optional.empty();
        integrationEnabled = Optional.empty();
    }

    public Optional<ActivityFilter.EventState> getEventState() {
        return eventState;
    }

    /**
     * Takes the Optional itself rather than a bare value; pass Optional.empty() to clear a field
     * set earlier, since null throws NullPointerException with the message shown. The same rule
     * holds for each setter below, and the last call for a field wins, e.g.
     * eventState(Optional.of(PENDING)) then eventState(Optional.empty()) leaves it empty.
     */
    public ActivityFilterBuilder eventState(Optional<ActivityFilter.EventState> eventState) {
        this.eventState = checkNotNull(eventState, "eventState is required");
        return this;
    }

    public Optional<String> getIntegrationScenarioId() {
        return integrationScenarioId;
    }

    public ActivityFilterBuilder integrationScenarioId(Optional<String> integrationScenarioId) {
        this.integrationScenarioId = checkNotNull(integrationScenarioId, "integrationScenarioId is required");
        return this;
    }

    public Optional<String> getText() {
        return text;
    }

    public ActivityFilterBuilder text(Optional<String> text) {
        this.text = checkNotNull(text, "text is required");
        return this;
    }

    public Optional<TextFilterType> getTextFilterType() {
        return textFilterType;
    }

    public ActivityFilterBuilder textFilterType(Optional<TextFilterType> textFilterType) {
        this.textFilterType = checkNotNull(textFilterType, "textFilterType is required");
        return this;
    }

    public Optional<TimeFrame> getCreatedTimeFrame() {
        return createdTimeFrame;
    }

    public ActivityFilterBuilder createdTimeFrame(Optional<TimeFrame> timeFrame) {
        this.createdTimeFrame = checkNotNull(timeFrame, "timeFrame is required");
        return this;
    }

    public Optional<TimeFrame> getLastAttemptTimeFrame() {
        return lastAttemptTimeFrame;
    }

    public ActivityFilterBuilder lastAttemptTimeFrame(Optional<TimeFrame> timeFrame) {
        this.lastAttemptTimeFrame = checkNotNull(timeFrame, "timeFrame is required");
        return this;
    }

    public Optional<Boolean> getIntegrationEnabled() {
        return integrationEnabled;
    }

    public ActivityFilterBuilder integrationEnabled(Optional<Boolean> integrationEnabled) {
        this.integrationEnabled = checkNotNull(integrationEnabled, "integrationEnabled is required");
        return this;
    }

    /**
     * Each call builds a new filter from the current field values.
     */
    public ActivityFilter create() {
        return new ActivityFilter(this);
    }
}
