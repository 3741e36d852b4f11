package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Determines if an {@link ArtifactEvent} can be processed by a Channel Scheduler. Note that this requires a stateful
 * predicate which tracks the in-processing events.
 */
class ChannelSchedulerPredicate implements Predicate<ArtifactEventStorageEntry> {

	/**
	 * Concurrent sets because schedulers may add, remove and test from different threads.
	 */
	private final Set<ArtifactHandle> handles = Sets.newConcurrentHashSet();
	private final Set<String> eventIds = Sets.newConcurrentHashSet();

	/**
	 * Rejects an entry if its event id is already in flight, or if another in-flight event targets
	 * the same artifact handle, so one artifact is never processed by two events at once. Events
	 * without a handle are only checked by id.
	 */
	@Override
	public boolean test(@Nullable ArtifactEventStorageEntry entry) {
		// test to ensure that the Event Id is not in use, and that the Artifact Handle is not in use.
		ArtifactEvent artifactEvent = Preconditions.checkNotNull(entry).getArtifactEvent();
		Optional<ArtifactHandle> artifactHandle = artifactEvent.getArtifactHandle();
		return !eventIds.contains(artifactEvent.getId())
				&& (!artifactHandle.isPresent() || !handles.contains(artifactHandle.get()));
	}

	public void add(ArtifactEvent event) {
		Preconditions.checkNotNull(event);
		eventIds.add(event.getId());
		Optional<ArtifactHandle> handle = event.getArtifactHandle();
		if (handle.isPresent()) {
			handles.add(handle.get());
		}
	}

	/**
	 * Removing a handle frees the artifact even if a second in-flight event with the same handle
	 * was added, since the set holds each handle once.
	 */
	public void remove(ArtifactEvent event) {
		Preconditions.checkNotNull(event);
		eventIds.remove(event.getId());
		Optional<ArtifactHandle> handle = event.getArtifactHandle();
		if (handle.isPresent()) {
			handles.remove(handle.get());
		}
	}

	public boolean contains(ArtifactEvent event) {
		Preconditions.checkNotNull(event);
		return eventIds.contains(event.getId());
	}

	public long getArtifactEventCount() {
		return eventIds.size();
	}
}
