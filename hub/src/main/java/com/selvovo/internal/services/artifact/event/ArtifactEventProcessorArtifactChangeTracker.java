/*
 * Collects artifact changes per event. trackArtifactChange appends a change under its event, and
 * removeTrackedChanges takes out and returns every change recorded for that event, in insertion
 * order, leaving nothing behind; an untracked event yields an empty list. The integration argument
 * is not used.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.services.artifact.event.ArtifactChangeTracker;

import java.util.List;

import org.springframework.stereotype.Component;

@RefreshOnProcessingRestart
@Component
public class ArtifactEventProcessorArtifactChangeTracker implements ArtifactChangeTracker {

	private final ListMultimap<ArtifactEvent, ArtifactChange> eventToChanges;

	public ArtifactEventProcessorArtifactChangeTracker() {
		// The synchronized wrapper makes each individual put or removeAll call thread-safe across
		// processing threads.
		eventToChanges = Multimaps.synchronizedListMultimap(ArrayListMultimap.<ArtifactEvent, ArtifactChange> create());
	}

	@Override
	public void trackArtifactChange(Integration integration, ArtifactEvent event, ArtifactChange change) {
		eventToChanges.put(event, change);
	}

	public List<ArtifactChange> removeTrackedChanges(ArtifactEvent event) {
		return eventToChanges.removeAll(event);
	}
}
