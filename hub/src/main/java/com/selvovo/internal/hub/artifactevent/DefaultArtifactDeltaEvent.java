/*
 * Concrete delta event that carries a LogicalArtifactDelta and routes itself to a subscriber's
 * artifactDelta callback. Unlike the change event, its artifact handle, partition id and parent
 * change type are all Optional and are passed through as they are. Copies made through the with*
 * methods therefore work even when those values are absent. Each copy keeps the original id and
 * creation instant, and replacing the logical artifact is not supported.
 */
package com.selvovo.internal.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public class DefaultArtifactDeltaEvent extends ArtifactDeltaEvent implements ArtifactEventDispatch {

	public DefaultArtifactDeltaEvent(HubContext sourceContext, Optional<ArtifactHandle> artifactHandle,
			String collectionId, LogicalArtifactDelta delta, Optional<String> collectionPartitionId,
			Optional<ArtifactChange.Type> parentEventChangeType) {
		// Generates a random UUID string as the id and stamps the current instant as the creation
		// time.
		this(UUID.randomUUID().toString(), Instant.now(), sourceContext, artifactHandle, collectionId, delta,
				collectionPartitionId, parentEventChangeType);
	}

	public DefaultArtifactDeltaEvent(String id, Instant created, HubContext sourceContext,
			Optional<ArtifactHandle> artifactHandle, String collectionId, LogicalArtifactDelta artifactDelta,
			Optional<String> collectionPartitionId, Optional<ArtifactChange.Type> parentEventChangeType) {
		super(id, created, sourceContext, artifactHandle, collectionId, artifactDelta, collectionPartitionId,
				parentEventChangeType);
	}

	@Override
	public void dispatch(ArtifactEventSubscriber subscriber) {
		subscriber.artifactDelta(this);
	}

	@Override
	public ArtifactDeltaEvent withSourceContext(HubContext platformContext) {
		// Passes the Optionals through unchanged, so an event with no handle or partition id can
		// still be re-contexted.
		return new DefaultArtifactDeltaEvent(getId(), getCreated(), platformContext, getArtifactHandle(),
				getCollectionId(), getDelta(), getCollectionPartitionId(), getParentEventChangeType());
	}

	@Override
	public ArtifactDeltaEvent withArtifactHandle(ArtifactHandle artifactHandle) {
		// Rejects a null handle with NullPointerException before wrapping it, so the copy always
		// has a present handle.
		return new DefaultArtifactDeltaEvent(getId(), getCreated(), getSourceContext(), Optional
				.of(Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle")), getCollectionId(),
				getDelta(), getCollectionPartitionId(), getParentEventChangeType());
	}

	@Override
	public ArtifactEvent withLogicalArtifact(LogicalArtifact value) {
		// Always throws; a delta event cannot be rebuilt around a logical artifact.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Labelled with the ArtifactDeltaEvent class name; empty Optionals print as null, and
		// source context and creation time are left out.
		return MoreObjects.toStringHelper(ArtifactDeltaEvent.class)
				.add("id", getId())
				.add("collectionId", getCollectionId())
				.add("collectionPartitionId", getCollectionPartitionId().orElse(null))
				.add("artifactHandle", getArtifactHandle().orElse(null))
				.add("delta", getDelta())
				.add("parentEventChangeType", getParentEventChangeType().orElse(null))
				.toString();
	}

}
