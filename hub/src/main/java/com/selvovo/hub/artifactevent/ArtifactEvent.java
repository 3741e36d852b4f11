/*
 * Abstract base of the hub's artifact events, and the factory for their default implementations.
 * Each event holds final fields: id, creation time, source HubContext, collection id, optional
 * partition id, type, an optional artifact handle or logical artifact, and an optional scheduled
 * process id. Subclasses supply copies with a new source context, handle or logical artifact, and
 * withAdditionalSourceContext builds on the first of these. The static create methods pick the
 * concrete class and its flags.
 */
package com.selvovo.hub.artifactevent;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactChangeEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactDeltaEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactNewEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactObserveEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactRemoveEvent;

import java.time.Instant;
import java.util.Optional;

public abstract class ArtifactEvent {

	public static enum Type {
		NEW, CHANGE, DELTA, REMOVE, OBSERVE
	}

	private final String id;
	private final Instant created;
	private final HubContext sourceContext;
	private final String collectionId;
	/**
	 * Always present when built by a handle-taking constructor; only the logical-artifact
	 * constructor can leave it empty.
	 */
	private final Optional<ArtifactHandle> artifactHandle;
	private final Optional<String> collectionPartitionId;
	/**
	 * Set only by the logical-artifact constructor, always present there; every handle-based
	 * constructor leaves it empty.
	 */
	private final Optional<LogicalArtifact> logicalArtifact;
	private final Type eventType;
	/**
	 * Filled only through the eight-argument handle constructor that takes it; every other
	 * constructor sets it empty.
	 */
	private final Optional<String> scheduledProcessId;

	/**
	 * Delegates with no scheduled process id; the partition Optional must not be null but may be
	 * empty.
	 */
	protected ArtifactEvent(String id, Instant created, HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId, Type eventType) {
		this(id, created, sourceContext, artifactHandle, collectionId, checkNotNull(collectionPartitionId,
				"Must provide a collectionPartitionId"), eventType, Optional.empty());
	}

	protected ArtifactEvent(String id, Instant created, HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId, Type eventType) {
		// A String partition id is null-checked and wrapped with Optional.of, so events built this
		// way always have a partition id.
		this(id, created, sourceContext, artifactHandle, collectionId, Optional.of(checkNotNull(collectionPartitionId,
				"Must provide a collectionPartitionId")), eventType, Optional.empty());

	}

	protected ArtifactEvent(String id, Instant created, HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId, Type eventType,
			Optional<String> scheduledProcessId) {
		this.id = checkNotNull(id);
		// After the null check, an empty id is rejected with IllegalArgumentException.
		checkArgument(!id.isEmpty());
		this.created = checkNotNull(created);
		this.sourceContext = checkNotNull(sourceContext, "Must provide sourceContext");
		// Here the handle is required and then wrapped, unlike the logical-artifact constructor,
		// which accepts a possibly empty Optional.
		this.artifactHandle = Optional.of(checkNotNull(artifactHandle, "Must provide an artifactHandle"));
		this.collectionPartitionId = checkNotNull(collectionPartitionId, "Must provide a collectionPartitionId");
		this.collectionId = checkNotNull(collectionId, "Must provide a collectionId");
		this.logicalArtifact = Optional.empty();
		this.eventType = checkNotNull(eventType, "Must provide an eventType");
		this.scheduledProcessId = checkNotNull(scheduledProcessId, "Must provide a scheduledProcessId");
	}

	/**
	 * Populate all fields, except scheduledProcessId which is expected to be empty.
	 */
	protected ArtifactEvent(String id, Instant created, HubContext sourceContext,
			Optional<ArtifactHandle> artifactHandle, String collectionId, LogicalArtifact logicalArtifact,
			Type eventType, Optional<String> collectionPartitionId) {
		this.id = checkNotNull(id);
		checkArgument(!id.isEmpty());
		this.created = checkNotNull(created);
		this.sourceContext = checkNotNull(sourceContext, "Must provide sourceContext");
		// Only the Optional is checked; an empty handle is allowed, as used for new events built
		// from a logical artifact.
		this.artifactHandle = checkNotNull(artifactHandle, "Must provide artifactHandle");
		// Checked without a message, so a null fails with a bare NullPointerException.
		this.collectionPartitionId = checkNotNull(collectionPartitionId);
		this.logicalArtifact = Optional.of(checkNotNull(logicalArtifact, "Must provide a logicalArtifact"));
		this.collectionId = checkNotNull(collectionId, "Must provide a collectionId");
		this.eventType = checkNotNull(eventType, "Must provide an evenType");
		this.scheduledProcessId = Optional.empty();
	}

	public String getId() {
		return id;
	}

	public Instant getCreated() {
		return created;
	}

	public Optional<ArtifactHandle> getArtifactHandle() {
		return artifactHandle;
	}

	public HubContext getSourceContext() {
		return sourceContext;
	}

	public Optional<String> getCollectionPartitionId() {
		return collectionPartitionId;
	}

	public Optional<LogicalArtifact> getLogicalArtifact() {
		return logicalArtifact;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public Optional<String> getScheduledProcessId() {
		return scheduledProcessId;
	}

	/**
	 * Merges the contexts with HubContext.union and passes the result to the subclass's
	 * withSourceContext, which decides the concrete type of the returned event.
	 */
	public ArtifactEvent withAdditionalSourceContext(HubContext additionalSourceContext) {
		return withSourceContext(getSourceContext().union(additionalSourceContext));
	}

	public Type getType() {
		return eventType;
	}

	public abstract ArtifactEvent withSourceContext(HubContext sourceContext);

	public abstract ArtifactEvent withArtifactHandle(ArtifactHandle artifactHandle);

	public abstract ArtifactEvent withLogicalArtifact(LogicalArtifact logicalArtifact);

	/**
	 * Plain change event: propagate-all-fields off and a recursive count of 0.
	 */
	public static ArtifactChangeEvent createChangeEvent(HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId) {
		return new DefaultArtifactChangeEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId, false,
				0);
	}

	/**
	 * Like createChangeEvent, but the caller's recursiveEventCount is passed through unchanged.
	 */
	public static ArtifactChangeEvent createRecursiveChangeEvent(HubContext sourceContext,
			ArtifactHandle artifactHandle, String collectionId, String collectionPartitionId, int recursiveEventCount) {
		return new DefaultArtifactChangeEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId, false,
				recursiveEventCount);
	}

	/**
	 * Sets propagate-all-fields to true, with a recursive count of 0.
	 */
	public static ArtifactChangeEvent createChangeEventWithPropagateAllFields(HubContext sourceContext,
			ArtifactHandle artifactHandle, String collectionId, String collectionPartitionId) {
		return new DefaultArtifactChangeEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId, true,
				0);
	}

	public static ArtifactNewEvent createNewEvent(HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId) {
		return new DefaultArtifactNewEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId);
	}

	/**
	 * Takes a logical artifact and its source collection instead of a handle and partition id.
	 */
	public static ArtifactNewEvent createNewEvent(HubContext sourceContext, String sourceCollectionId,
			LogicalArtifact logicalArtifact) {
		return new DefaultArtifactNewEvent(sourceContext, sourceCollectionId, logicalArtifact);
	}

	/**
	 * Unlike the other factories, both the handle and the partition id may be empty here.
	 */
	public static ArtifactDeltaEvent createDeltaEvent(HubContext sourceContext,
			Optional<ArtifactHandle> artifactHandle, String collectionId, LogicalArtifactDelta delta,
			Optional<String> collectionPartitionId, Optional<ArtifactChange.Type> parentEventChangeType) {
		return new DefaultArtifactDeltaEvent(sourceContext, artifactHandle, collectionId, delta, collectionPartitionId,
				parentEventChangeType);
	}

	public static ArtifactRemoveEvent createRemoveEvent(HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId) {
		return new DefaultArtifactRemoveEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId);
	}

	/**
	 * The only factory that passes a scheduled process id; it must be a non-null Optional.
	 */
	public static ArtifactObserveEvent createObserveEvent(HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId, Optional<String> scheduelProcessId) {
		return new DefaultArtifactObserveEvent(sourceContext, artifactHandle, collectionId, collectionPartitionId,
				scheduelProcessId);
	}

}
