/*
 * An observe event that ties an artifact handle to a collection, an optional partition and an
 * optional scheduled process id. The short constructor gives each new event a random id and the
 * current time, then hands off to the full constructor. The full constructor is also used by the
 * copy methods and the deserializer, so an existing id and creation time are kept. Each copy
 * method builds a new instance in which only the source context or the handle differs. Dispatch
 * hands the event to an observe-specific subscriber.
 */
package com.selvovo.internal.hub.artifactevent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEventSubscriber;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public class DefaultArtifactObserveEvent extends ArtifactObserveEvent implements ArtifactEventDispatch {

	public DefaultArtifactObserveEvent(HubContext origin, ArtifactHandle artifactHandle, String collectionId,
			Optional<String> collectionPartitionId, Optional<String> scheduledProcessId) {
		// A random UUID string becomes the id and Instant.now() the creation time; copies made by
		// the with-methods reuse both.
		this(UUID.randomUUID().toString(), Instant.now(), origin, artifactHandle, collectionId, collectionPartitionId,
				scheduledProcessId);
	}

	public DefaultArtifactObserveEvent(String id, Instant creation, HubContext origin, ArtifactHandle artifactHandle,
			String collectionId, Optional<String> collectionPartitionId, Optional<String> scheduledProcessId) {
		super(id, creation, origin, artifactHandle, collectionId, collectionPartitionId, scheduledProcessId);
	}

	@Override
	public void dispatch(ArtifactEventSubscriber subscriber) {
		// Only an ArtifactObserveEventSubscriber can receive this event; any other subscriber
		// fails here with an IllegalStateException before the cast is tried.
		Preconditions.checkState(subscriber instanceof ArtifactObserveEventSubscriber);
		((ArtifactObserveEventSubscriber) subscriber).artifactObserved(this);
	}

	@Override
	public ArtifactObserveEvent withSourceContext(HubContext sourceContext) {
		// The handle is unwrapped with get(), which throws NoSuchElementException if the inherited
		// getter returns an empty Optional.
		return new DefaultArtifactObserveEvent(getId(), getCreated(), sourceContext, getArtifactHandle().get(),
				getCollectionId(), getCollectionPartitionId(), getScheduledProcessId());
	}

	@Override
	public ArtifactObserveEvent withArtifactHandle(ArtifactHandle artifactHandle) {
		return new DefaultArtifactObserveEvent(getId(), getCreated(), getSourceContext(), artifactHandle,
				getCollectionId(), getCollectionPartitionId(), getScheduledProcessId());
	}

	@Override
	public ArtifactEvent withLogicalArtifact(LogicalArtifact lartifact) {
		// This event type cannot carry a logical artifact, so this call always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// The label is the abstract event class, and absent optionals print as null; the source
		// context and creation time are not included.
		return MoreObjects.toStringHelper(ArtifactObserveEvent.class).add("id", getId())
				.add("artifactHandle", getArtifactHandle().orElse(null)).add("collectionId", getCollectionId())
				.add("collectionPartitionId", getCollectionPartitionId().orElse(null))
				.add("scheduledProcessId", getScheduledProcessId().orElse(null)).toString();
	}
}
