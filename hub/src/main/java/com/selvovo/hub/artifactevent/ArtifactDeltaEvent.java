/*
 * Base for delta events. It carries a LogicalArtifactDelta and hands the delta's artifact up as
 * the event's logical artifact, typed DELTA. It can also record the change type of a parent change
 * event. withDelta rebuilds the event as a DefaultArtifactDeltaEvent with a new delta and
 * otherwise the same values.
 */
package com.selvovo.hub.artifactevent;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactDeltaEvent;

import java.time.Instant;
import java.util.Optional;

public abstract class ArtifactDeltaEvent extends ArtifactEvent {
	private final LogicalArtifactDelta delta;
	private final Optional<ArtifactChange.Type> parentEventChangeType;

	protected ArtifactDeltaEvent(String id, Instant created, HubContext sourceContext,
			Optional<ArtifactHandle> artifactHandle, String collectionId, LogicalArtifactDelta delta,
			Optional<String> collectionPartitionId, Optional<ArtifactChange.Type> parentEventChangeType) {
		// The delta is null-checked before getArtifact is called on it, so a missing delta fails
		// with the message; the handle and partition id may be empty Optionals.
		super(id, created, sourceContext, artifactHandle, collectionId,
				checkNotNull(delta, "Must provide delta").getArtifact(), Type.DELTA, collectionPartitionId);
		this.delta = delta;
		this.parentEventChangeType = parentEventChangeType;
	}

	public LogicalArtifactDelta getDelta() {
		return delta;
	}

	/**
	 * If this is a delta within a parent change event, then this will return the parent change event type. Otherwise It
	 * will return {@link Optional#empty()}.
	 */
	public Optional<ArtifactChange.Type> getParentEventChangeType() {
		return parentEventChangeType;
	}

	public ArtifactDeltaEvent withDelta(LogicalArtifactDelta delta) {
		// Passes this event's id, creation time, source context, handle, collection, partition and
		// parent change type along, replacing only the delta.
		return new DefaultArtifactDeltaEvent(getId(), getCreated(), getSourceContext(), getArtifactHandle(),
				getCollectionId(), delta, getCollectionPartitionId(), getParentEventChangeType());
	}
}
