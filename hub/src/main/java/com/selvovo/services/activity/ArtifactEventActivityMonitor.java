/*
 * Tracks which artifact events are being processed, in a concurrent map keyed by event id. A start
 * callback adds the event's storage entry, and the success and failure callbacks remove it. Every
 * callback also increments a counter. Callers can compare getStateChanges readings to detect any
 * change, and can read the in-flight count, a snapshot of entries, or whether one event is in
 * flight.
 */
package com.selvovo.services.activity;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.internal.services.artifact.event.ArtifactEventMonitor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Keeps track of {@link ArtifactEvent} processing state.
 * 
 */
@Component
public class ArtifactEventActivityMonitor extends ArtifactEventMonitor {

	/**
	 * A second start for the same event id replaces the earlier entry, so each id counts once.
	 */
	private final Map<String, ArtifactEventStorageEntry> processingArtifactEntryByArtifactEventId = Maps
			.newConcurrentMap();
	/**
	 * Counts callbacks, not current size. A start followed by a finish leaves the size unchanged
	 * but adds 2 here.
	 */
	private final AtomicLong stateChanges = new AtomicLong();

	@Override
	public void eventProcessingStarted(ArtifactEventChannel channel, ArtifactEvent event,
			ArtifactEventStorageEntry artifactEventEntry) {
		processingArtifactEntryByArtifactEventId.put(event.getId(), artifactEventEntry);
		stateChanged();
	}

	@Override
	public void eventProcessed(ArtifactEventChannel channel, ArtifactEvent event) {
		processingArtifactEntryByArtifactEventId.remove(event.getId());
		stateChanged();
	}

	@Override
	public void eventProcessingFailed(ArtifactEventChannel channel, ArtifactEvent event,
			RuntimeException error) {
		// A failure clears the entry just as success does, so a failed event stops being reported
		// as processing.
		processingArtifactEntryByArtifactEventId.remove(event.getId());
		stateChanged();
	}

	public long getProcessingCount() {
		return processingArtifactEntryByArtifactEventId.size();
	}

	public Set<ArtifactEventStorageEntry> getProcessingEntries() {
		// Copies into an immutable set, so later callbacks do not alter the result. Equal entries
		// collapse to one element.
		return ImmutableSet.copyOf(processingArtifactEntryByArtifactEventId.values());
	}

	public boolean isProcessing(ArtifactEvent artifactEvent) {
		Preconditions.checkNotNull(artifactEvent);
		return processingArtifactEntryByArtifactEventId.containsKey(artifactEvent.getId());
	}

	public long getStateChanges() {
		return stateChanges.get();
	}

	private long stateChanged() {
		return stateChanges.incrementAndGet();
	}
}
