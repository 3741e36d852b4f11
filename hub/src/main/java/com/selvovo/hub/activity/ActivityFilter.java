/*
 * Holds the search criteria for activities as seven optional fields, each empty unless set.
 * Instances come only from ActivityFilterBuilder: builder() returns a fresh builder, its setters
 * fill in criteria, and create() passes the builder to the package-private constructor, which
 * copies the current values. createEmpty() is the shortcut for a filter with all seven criteria
 * empty.
 */
package com.selvovo.hub.activity;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter.TextFilterType;
import com.selvovo.hub.model.TimeFrame;

import java.util.Optional;

public class ActivityFilter {

    private final Optional<EventState> eventState;
    private final Optional<String> integrationScenarioId;
    private final Optional<String> text;
    private final Optional<TextFilterType> textFilterType;
    private final Optional<TimeFrame> createdTimeFrame;
    private final Optional<TimeFrame> lastAttemptTimeFrame;
    private final Optional<Boolean> integrationEnabled;

    public static ActivityFilter createEmpty() {
        return ActivityFilter.builder().create();
    }

    public static ActivityFilterBuilder builder() {
        return new ActivityFilterBuilder();
    }

    /**
     * Only PROCESSING and PENDING share a name with an ActivityState constant; the other three
     * have no ActivityState of the same name.
     */
    public enum EventState {
        /**
         * Has a failure
         */
        WITH_FAILURE,
        /**
         * Currently activated
         */
        PROCESSING,
        /**
         * Not yet processed or an update to the activity.
         */
        PENDING,
        /**
         * Archived activity
         */
        HISTORIC,
        /**
         * Has a failure that is ignored
         */
        IGNORED_WITH_FAILURE
    }

    /**
     * Copies the builder's references at this moment, so later setter calls on the same builder
     * leave this filter unchanged; a null value throws NullPointerException without a message.
     */
    ActivityFilter(ActivityFilterBuilder activityFilterBuilder) {
        eventState = checkNotNull(activityFilterBuilder.getEventState());
        integrationScenarioId = checkNotNull(activityFilterBuilder.getIntegrationScenarioId());
        text = checkNotNull(activityFilterBuilder.getText());
        textFilterType = checkNotNull(activityFilterBuilder.getTextFilterType());
        createdTimeFrame = checkNotNull(activityFilterBuilder.getCreatedTimeFrame());
        lastAttemptTimeFrame = checkNotNull(activityFilterBuilder.getLastAttemptTimeFrame());
        integrationEnabled = checkNotNull(activityFilterBuilder.getIntegrationEnabled());
    }

    public Optional<EventState> getEventState() {
        return eventState;
    }

    public Optional<String> getText() {
        return text;
    }

    public Optional<TextFilterType> getTextFilterType() {
        return textFilterType;
    }

    public Optional<TimeFrame> getCreatedTimeFrame() {
        return createdTimeFrame;
    }

    public Optional<TimeFrame> getLastAttemptTimeFrame() {
        return lastAttemptTimeFrame;
    }

    public Optional<String> getIntegrationScenarioId() {
        return integrationScenarioId;
    }

    public Optional<Boolean> getIntegrationEnabled() {
        return integrationEnabled;
    }

}
