/*
 * Holds one activity record as an immutable value: the static create factory forwards its fourteen
 * arguments to the private constructor, which rejects every null reference argument with a
 * NullPointerException naming the field, and the getters expose the stored values. Optional-valued
 * fields are kept as Optionals, except the last attempt, which is unwrapped to a nullable Instant
 * on the way in and rewrapped by getLastAttempt on the way out. toString builds its text through
 * the getters, so it shows the same views a caller sees.
 */
package com.selvovo.hub.activity;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationStyle;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class Activity {

    private final String integrationId;
    private final String id;
    private final HubContext sourceContext;
    private final Optional<ApplicationError> error;
    private final Instant scheduleTime;
    private final int processingCount;
    private final Instant creationTime;
    private final ActivityState state;
    private final Optional<IntegrationStyle> integrationStyle;
    private final Optional<Instant> archival;
    private final boolean isCancelled;
    /**
     * Holds the list reference passed to the constructor as is; getArtifactChanges hands back that
     * same list, so changes made through either reference show in this activity.
     */
    private final List<ArtifactChange> artifactChanges;
    /**
     * Null when no last attempt was recorded; the Optional form is rebuilt in getLastAttempt.
     */
    private final Instant lastAttempt;
    private final @Nullable ArtifactEvent.Type eventType;

    /**
     * Arguments go to the constructor in the same order, with eventType before lastAttempt; all
     * reference arguments must be non-null, with absent values passed as Optional.empty().
     */
    public static Activity create(String integrationId, String id, HubContext sourceContext,
            Optional<ApplicationError> error, Instant scheduleTime, int processingCount, Instant created,
	    ActivityState state, Optional<IntegrationStyle> integrationStyle, Optional<Instant> archival,
            boolean isCancelled, List<ArtifactChange> artifactChanges,
            com.selvovo.hub.artifactevent.ArtifactEvent.Type eventType, Optional<Instant> lastAttempt) {
	return new Activity(integrationId, id, sourceContext, error, scheduleTime, processingCount, created, state,
		integrationStyle, archival, isCancelled, artifactChanges, eventType, lastAttempt);
    }

    public String getId() {
	return id;
    }

    public String getIntegrationId() {
	return integrationId;
    }

    public HubContext getSourceContext() {
	return sourceContext;
    }

    public Optional<ApplicationError> getError() {
	return error;
    }

    public Instant getScheduleTime() {
	return scheduleTime;
    }

    public int getProcessingCount() {
	return processingCount;
    }

    public Instant getCreationTime() {
	return creationTime;
    }

    public ActivityState getState() {
	return state;
    }

    public Optional<IntegrationStyle> getIntegrationStyle() {
	return integrationStyle;
    }

    public Optional<Instant> getArchival() {
	return archival;
    }

    public boolean isCancelled() {
	return isCancelled;
    }

    public List<ArtifactChange> getArtifactChanges() {
	return artifactChanges;
    }

    public Optional<Instant> getLastAttempt() {
        // Rewraps the nullable field, so a constructor argument of Optional.empty() comes back as
        // Optional.empty() and Optional.of(t) as an Optional holding t.
        return Optional.ofNullable(lastAttempt);
    }

    /**
     * @return the event type, defaulting to CHANGE if none was recorded.
     */
    public ArtifactEvent.Type getEventType() {
        return eventType != null ? eventType : ArtifactEvent.Type.CHANGE;
    }

    @Override
    public String toString() {
	// Reads through the getters rather than the fields, so lastAttempt prints as an Optional.
	return MoreObjects.toStringHelper(Activity.class)
		.add("integrationId", getIntegrationId())
		.add("id", getId())
		.add("sourceContext", getSourceContext())
		.add("error", getError())
		.add("scheduleTime", getScheduleTime())
		.add("processingCount", getProcessingCount())
		.add("creationTime", getCreationTime())
		.add("state", getState())
		.add("integrationStyle", getIntegrationStyle())
		.add("archival", getArchival())
		.add("isCancelled", isCancelled())
		.add("artifactChanges", getArtifactChanges())
		.add("eventType", getEventType())
                .add("lastAttempt", getLastAttempt())
		.toString();
    }

    private Activity(String integrationId, String id, HubContext sourceContext, Optional<ApplicationError> error,
            Instant scheduleTime, int processingCount, Instant created, ActivityState state,
	    Optional<IntegrationStyle> integrationStyle, Optional<Instant> archival, boolean isCancelled,
            List<ArtifactChange> artifactChanges, com.selvovo.hub.artifactevent.ArtifactEvent.Type eventType,
            Optional<Instant> lastAttempt) {
	// Each checkNotNull throws NullPointerException carrying the given message if its argument is
	// null, and otherwise returns the argument for assignment.
	this.integrationId = checkNotNull(integrationId, "Must provide an integrationId");
	this.id = checkNotNull(id, "Must provide an id");
	this.sourceContext = checkNotNull(sourceContext, "Must provide sourceContext");
	this.error = checkNotNull(error, "Must provide an error");
	this.scheduleTime = checkNotNull(scheduleTime, "Must provide scheduleTime");
	// Taken as given with no range check, unlike the reference fields.
	this.processingCount = processingCount;
	this.creationTime = checkNotNull(created, "Must provide a creationTime");
	this.state = checkNotNull(state, "Must provide state");
	this.integrationStyle = checkNotNull(integrationStyle, "Must provide integrationStyle");
	this.archival = checkNotNull(archival, "Must provide archival time");
	this.isCancelled = isCancelled;
	this.artifactChanges = checkNotNull(artifactChanges, "Must provide artifactChanges");
        this.eventType = checkNotNull(eventType, "Must provide eventType");
        // Optional.empty() is stored as null here.
        this.lastAttempt = checkNotNull(lastAttempt, "Must provide lastAttempt").orElse(null);
    }
}
