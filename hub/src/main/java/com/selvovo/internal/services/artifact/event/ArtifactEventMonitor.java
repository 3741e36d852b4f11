/*
 * Defines the hooks called when an event is published, starts processing, is processed or fails;
 * every hook is empty, so a subclass overrides only the ones it needs.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

/**
 * Base event monitor class. Does nothing.
 */
public abstract class ArtifactEventMonitor {
	public ArtifactEventMonitor() {
		super();
	}

	public void eventPublished(ArtifactEventChannel channel, ArtifactEvent event) {
	}

	public void eventProcessingStarted(ArtifactEventChannel channel, ArtifactEvent event,
			ArtifactEventStorageEntry artifactEventEntry) {
	}

	public void eventProcessed(ArtifactEventChannel channel, ArtifactEvent event) {
	}

	/**
	 * Receives the RuntimeException that ended processing of the event.
	 */
	public void eventProcessingFailed(ArtifactEventChannel channel, ArtifactEvent event, RuntimeException error) {
	}

}
