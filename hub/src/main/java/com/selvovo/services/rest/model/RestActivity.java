/*
 * A REST view of an activity, with an inner context type that pairs source and target artifacts,
 * collections and partitions. Both classes take all their values through constructors and expose
 * them only through getters. RestActivity also has a no-argument constructor that leaves every
 * field at its default, which lets reflective deserializers such as Gson create it. No value is
 * checked, so any object getter may return null.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.time.Instant;
import java.util.List;

/**
 * A 'unit of work' performed by an integration style, or a file being copied from one repository to another (e.g.
 * attachments).
 */
public class RestActivity {
    /**
     * A context for an Activity, used by clients to show some kind of relationship between one or more artifacts (in
     * particular, for file copies).
     */
    public static class RestActivityContext {
        /**
         * Like the other context fields, both handles are stored as given without null checks.
         */
        private final RestArtifactHandleWithSummary sourceArtifact;
        private final RestArtifactHandleWithSummary targetArtifact;

        private final RestConfigurationElementReference sourceCollection;
        private final RestConfigurationElementReference targetCollection;
        private final RestConfigurationElementReference sourcePartition;
        private final RestConfigurationElementReference targetPartition;

        /**
         * The second parameter, artifactHandle, becomes the target artifact. Arguments run source
         * then target for artifacts, collections and partitions.
         */
        public RestActivityContext(RestArtifactHandleWithSummary sourceArtifact,
                RestArtifactHandleWithSummary artifactHandle, RestConfigurationElementReference sourceCollection,
                RestConfigurationElementReference targetCollection, RestConfigurationElementReference sourcePartition,
                RestConfigurationElementReference targetPartition) {
            // This calls Object's constructor and has no effect on the fields.
            super();
            this.sourceArtifact = sourceArtifact;
            targetArtifact = artifactHandle;
            this.sourceCollection = sourceCollection;
            this.targetCollection = targetCollection;
            this.sourcePartition = sourcePartition;
            this.targetPartition = targetPartition;
        }

        public RestArtifactHandleWithSummary getSourceArtifact() {
            return sourceArtifact;
        }

        public RestArtifactHandleWithSummary getTargetArtifact() {
            return targetArtifact;
        }

        public RestConfigurationElementReference getSourceCollection() {
            return sourceCollection;
        }

        public RestConfigurationElementReference getTargetCollection() {
            return targetCollection;
        }

        public RestConfigurationElementReference getSourcePartition() {
            return sourcePartition;
        }

        public RestConfigurationElementReference getTargetPartition() {
            return targetPartition;
        }
    }

    /**
     * The fields are not final, but the class has no setters, so outside code cannot change them
     * after construction.
     */
    private String id;

    private Instant creationTime;

    private RestHubContext context;

    private RestApplicationError error;

    private Instant scheduleTime;

    private int processingCount;

    /**
     * The state is stored independently of the cancelled and archival values, and nothing here
     * keeps them consistent with each other.
     */
    private RestActivityState state;

    private String integrationStyleId;

    private Instant archival;

    private boolean cancelled;

    /**
     * The list is stored by reference, so a caller that later changes its list also changes what
     * getArtifactChanges returns.
     */
    private List<RestArtifactChange> artifactChanges;

    private ArtifactEvent.Type eventType;

    private RestActivityContext activityContext;

    private Instant lastAttempt;

    /**
     * Takes every field in declaration order and stores each argument unchecked.
     */
    public RestActivity(String id, Instant creationTime, RestHubContext context, RestApplicationError error,
            Instant scheduleTime, int processingCount, RestActivityState state, String integrationStyleId,
            Instant archival, boolean cancelled, List<RestArtifactChange> artifactChanges, ArtifactEvent.Type eventType,
            RestActivityContext activityContext, Instant lastAttempt) {
        this.id = id;
        this.creationTime = creationTime;
        this.context = context;
        this.error = error;
        this.scheduleTime = scheduleTime;
        this.processingCount = processingCount;
        this.state = state;
        this.integrationStyleId = integrationStyleId;
        this.archival = archival;
        this.cancelled = cancelled;
        this.artifactChanges = artifactChanges;
        this.eventType = eventType;
        this.activityContext = activityContext;
        this.lastAttempt = lastAttempt;
    }

    /**
     * Leaves every object field null, processingCount at zero and cancelled false.
     */
    public RestActivity() {
    }

    public String getId() {
        return id;
    }

    public Instant getCreationTime() {
        return creationTime;
    }

    public RestHubContext getContext() {
        return context;
    }

    public RestApplicationError getError() {
        return error;
    }

    public Instant getScheduleTime() {
        return scheduleTime;
    }

    public int getProcessingCount() {
        return processingCount;
    }

    public RestActivityState getState() {
        return state;
    }

    public String getIntegrationStyleId() {
        return integrationStyleId;
    }

    public Instant getArchival() {
        return archival;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns the stored list itself, which is null when the no-argument constructor was used.
     */
    public List<RestArtifactChange> getArtifactChanges() {
        return artifactChanges;
    }

    public ArtifactEvent.Type getEventType() {
        return eventType;
    }

    public RestActivityContext getActivityContext() {
        return activityContext;
    }

    public Instant getLastAttempt() {
        return lastAttempt;
    }

}
