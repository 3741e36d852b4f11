/*
 * Base subscriber with an empty callback for each event kind, so subclasses override only the
 * kinds they handle.
 */
package com.selvovo.hub.artifactevent;

public abstract class ArtifactEventSubscriber {
	public void artifactChanged(ArtifactChangeEvent e) {
	}

	public void artifactNew(ArtifactNewEvent e) {
	}

	public void artifactDelta(ArtifactDeltaEvent e) {
	}

	public void artifactRemoved(ArtifactRemoveEvent e) {
	}
}
