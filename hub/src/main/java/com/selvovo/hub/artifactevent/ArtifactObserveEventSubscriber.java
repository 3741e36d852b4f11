/*
 * Callback for observe events, which ArtifactEventSubscriber has no method for.
 */
package com.selvovo.hub.artifactevent;

public interface ArtifactObserveEventSubscriber {
	public void artifactObserved(ArtifactObserveEvent e);
}
