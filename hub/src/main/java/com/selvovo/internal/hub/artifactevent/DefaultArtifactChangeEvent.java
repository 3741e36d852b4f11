/*
 * Concrete change event that routes itself to a subscriber's artifactChanged callback through
 * double dispatch. Its with* methods do not mutate; they build a new event that keeps the same id
 * and creation instant and swaps one value. Replacing the logical artifact is not supported.
 */
package com.selvovo.internal.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.UUID;

public class DefaultArtifactChangeEvent extends ArtifactChangeEvent implements ArtifactEventDispatch {
	/**
	 * Generates a random UUID string as the id and stamps the current instant as the creation
	 * time.
	 */
	public DefaultArtifactChangeEvent(HubContext sourceContext, ArtifactHandle artifactHandle, String collectionId,
			String collectionPartitionId, boolean propagateAllFields, int recursiveEventCount) {
		this(UUID.randomUUID().toString(), Instant.now(), sourceContext, artifactHandle, collectionId,
				collectionPartitionId, propagateAllFields, recursiveEventCount);
	}

	public DefaultArtifactChangeEvent(String id, Instant created, HubContext sourceContext,
			ArtifactHandle artifactHandle, String collectionId, String collectionPartitionId,
			boolean propagateAllFields, int recursiveEventCount) {
		super(id, created, sourceContext, artifactHandle, collectionId, collectionPartitionId, propagateAllFields,
				recursiveEventCount);
	}

	@Override
	public void dispatch(ArtifactEventSubscriber subscriber) {
		subscriber.artifactChanged(this);
	}

	@Override
	public ArtifactChangeEvent withSourceContext(HubContext context) {
		// Rebuilding needs both the artifact handle and the partition id to be present; if either
		// Optional is empty, get() throws NoSuchElementException.
		return new DefaultArtifactChangeEvent(getId(), getCreated(), context, getArtifactHandle().get(),
				getCollectionId(), getCollectionPartitionId().get(), getPropagateAllFields(), getRecursiveEventCount());
	}

	@Override
	public ArtifactChangeEvent withArtifactHandle(ArtifactHandle artifactHandle) {
		return new DefaultArtifactChangeEvent(getId(), getCreated(), getSourceContext(), artifactHandle,
				getCollectionId(), getCollectionPartitionId().get(), getPropagateAllFields(), getRecursiveEventCount());
	}

	@Override
	public ArtifactEvent withLogicalArtifact(LogicalArtifact logicalArtifact) {
		// This event type has no logical-artifact form, so this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Labelled with the ArtifactChangeEvent class name; source context and creation time are
		// left out.
		return MoreObjects.toStringHelper(ArtifactChangeEvent.class)
				.add("id", getId())
				.add("artifactHandle", getArtifactHandle().orElse(null))
				.add("collectionId", getCollectionId())
				.add("collectionPartitionId", getCollectionPartitionId().orElse(null))
				.add("propagateAllFields", getPropagateAllFields())
				.add("recursiveEventCount", getRecursiveEventCount())
				.toString();
	}

}
