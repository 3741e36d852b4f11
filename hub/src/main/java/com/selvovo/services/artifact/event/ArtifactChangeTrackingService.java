package com.selvovo.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;

/**
 * Responsible for tracking all of the various changes to an Artifact related to an ArtifactEvent
 */
public interface ArtifactChangeTrackingService {

	/**
	 * Record the given change.
	 */
	public void addArtifactChange(Integration integration, ArtifactEvent artifactEvent, ArtifactChange artifactChange);
}
