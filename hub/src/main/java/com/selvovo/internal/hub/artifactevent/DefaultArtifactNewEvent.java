/*
 * Concrete new-artifact event that routes itself to a subscriber's artifactNew callback. It is
 * built in one of two forms: an artifact handle with a partition id, or a logical artifact, each
 * with its own constructor pair. The with* methods read which form is present to choose the
 * constructor for the copy, and they reject a change that would mix the two forms. Copies keep the
 * original id and creation instant.
 */
package com.selvovo.internal.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.UUID;

public class DefaultArtifactNewEvent extends ArtifactNewEvent implements ArtifactEventDispatch {

	/**
	 * Handle form. It generates a random UUID id and the current instant, then delegates to the
	 * full handle constructor.
	 */
	public DefaultArtifactNewEvent(HubContext sourceContext, ArtifactHandle artifactHandle, String collectionId,
			String collectionPartitionId) {
		this(UUID.randomUUID().toString(), Instant.now(), sourceContext, artifactHandle, collectionId,
				collectionPartitionId);
	}

	/**
	 * Logical-artifact form, with the same id and timestamp generation; no handle or partition id
	 * is supplied.
	 */
	public DefaultArtifactNewEvent(HubContext sourceContext, String collectionId,
			LogicalArtifact logicalArtifact) {
		this(UUID.randomUUID().toString(), Instant.now(), sourceContext, collectionId,
				logicalArtifact);
	}

	public DefaultArtifactNewEvent(String id, Instant created, HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId) {
		super(id, created, sourceContext, artifactHandle, collectionId, collectionPartitionId);
	}

	public DefaultArtifactNewEvent(String id, Instant created, HubContext sourceContext,
			String collectionId, LogicalArtifact logicalArtifact) {
		super(id, created, sourceContext, collectionId, logicalArtifact);
	}

	@Override
	public void dispatch(ArtifactEventSubscriber subscriber) {
		subscriber.artifactNew(this);
	}

	@Override
	public ArtifactNewEvent withSourceContext(HubContext sourceContext) {
		// Picks the form from whether a handle is present. Without one, the event must be in
		// logical-artifact form, so getLogicalArtifact().get() is expected to succeed; otherwise
		// the handle form also needs a partition id.
		if (!getArtifactHandle().isPresent()) {
			return new DefaultArtifactNewEvent(getId(), getCreated(), sourceContext, getCollectionId(),
					getLogicalArtifact().get());
		}
		return new DefaultArtifactNewEvent(getId(), getCreated(), sourceContext, getArtifactHandle().get(),
				getCollectionId(), getCollectionPartitionId().get());
	}

	@Override
	public ArtifactEvent withArtifactHandle(ArtifactHandle artifactHandle) {
		// Swapping the handle is allowed only in handle form. For example, an event built from a
		// LogicalArtifact throws UnsupportedOperationException here instead of becoming a mixed
		// event.
		if (getLogicalArtifact().isPresent()) {
			throw new UnsupportedOperationException();
		}
		return new DefaultArtifactNewEvent(getId(), getCreated(), getSourceContext(), artifactHandle, getCollectionId(),
				getCollectionPartitionId().get());
	}

	@Override
	public ArtifactEvent withLogicalArtifact(LogicalArtifact logicalArtifact) {
		// The mirror check of withArtifactHandle: a logical artifact can only be swapped in when
		// no handle is present.
		if (getArtifactHandle().isPresent()) {
			throw new UnsupportedOperationException();
		}
		return new DefaultArtifactNewEvent(getId(), getCreated(), getSourceContext(), getCollectionId(),
				logicalArtifact);
	}

	@Override
	public String toString() {
		// Labelled with the ArtifactNewEvent class name. Whichever of the handle or logical
		// artifact is absent prints as null.
		return MoreObjects.toStringHelper(ArtifactNewEvent.class)
				.add("id", getId())
				.add("artifactHandle", getArtifactHandle().orElse(null))
				.add("collectionId", getCollectionId())
				.add("collectionPartitionId", getCollectionPartitionId().orElse(null))
				.add("logicalArtifact", getLogicalArtifact().orElse(null))
				.toString();
	}

}
