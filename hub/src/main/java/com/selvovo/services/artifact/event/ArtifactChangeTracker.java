package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;

/**
 * Records changes made to a target integration so they can be tied back to the event that caused
 * them.
 */
public interface ArtifactChangeTracker {

	/**
	 * Track a change made to the given targetIntegration, as a result of the given event. The change will be annotated
	 * with the context implied by the given event.
	 */
	void trackArtifactChange(Integration targetIntegration, ArtifactEvent event, ArtifactChange change);
}
