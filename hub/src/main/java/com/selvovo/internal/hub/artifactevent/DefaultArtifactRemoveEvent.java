/*
 * A remove event that ties an artifact handle to a collection and an optional partition. It is
 * built the same way as the observe event: the short constructor assigns a random id and the
 * current time, and the full constructor keeps the values it is given. Copies change only the
 * source context or the handle. Dispatch goes to any subscriber through its removal callback.
 */
package com.selvovo.internal.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactRemoveEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public class DefaultArtifactRemoveEvent extends ArtifactRemoveEvent implements ArtifactEventDispatch {

	public DefaultArtifactRemoveEvent(HubContext origin, ArtifactHandle artifactHandle, String collectionId,
			Optional<String> collectionPartitionId) {
		// Fresh events get a random UUID id and the current instant; both stay the same in copies.
		this(UUID.randomUUID().toString(), Instant.now(), origin, artifactHandle, collectionId, collectionPartitionId);
	}

	public DefaultArtifactRemoveEvent(String id, Instant creation, HubContext origin, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId) {
		super(id, creation, origin, artifactHandle, collectionId, collectionPartitionId);
	}

	@Override
	public void dispatch(ArtifactEventSubscriber subscriber) {
		// artifactRemoved is declared on the base subscriber type, so no type check or cast is
		// needed, unlike observe dispatch.
		subscriber.artifactRemoved(this);
	}

	@Override
	public ArtifactRemoveEvent withSourceContext(HubContext sourceContext) {
		// get() throws NoSuchElementException if the inherited handle is empty.
		return new DefaultArtifactRemoveEvent(getId(), getCreated(), sourceContext, getArtifactHandle().get(),
				getCollectionId(), getCollectionPartitionId());
	}

	@Override
	public ArtifactRemoveEvent withArtifactHandle(ArtifactHandle artifactHandle) {
		return new DefaultArtifactRemoveEvent(getId(), getCreated(), getSourceContext(), artifactHandle,
				getCollectionId(), getCollectionPartitionId());
	}

	@Override
	public ArtifactEvent withLogicalArtifact(LogicalArtifact lartifact) {
		// Remove events never carry a logical artifact; this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Prints the id, handle, collection and partition, with absent values shown as null.
		return MoreObjects.toStringHelper(ArtifactRemoveEvent.class).add("id", getId())
				.add("artifactHandle", getArtifactHandle().orElse(null)).add("collectionId", getCollectionId())
				.add("collectionPartitionId", getCollectionPartitionId().orElse(null)).toString();
	}
}
