package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.List;

/**
 * A collection of {@link ArtifactEvent}s
 */
public interface ArtifactEvents {

	/**
	 * List all the {@link ArtifactEvent}s in this queue that match the given {@link ArtifactHandle}
	 */
	List<ArtifactEvent> list(ArtifactHandle artifactHandle);

}
