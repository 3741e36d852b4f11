package com.selvovo.hub.joint.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;

/**
 * Service in charge of tracking {@link com.selvovo.hub.collection.ArtifactJoint} {@link com.selvovo.artifacts.Artifact}s.
 *
 */
public interface JointArtifactTracker {

	/**
	 * Will get the {@link com.selvovo.hub.collection.ArtifactJoint} {@link com.selvovo.artifacts.Artifact}s that are linked to the provide artifact and store them.
	 */
	void trackJointArtifacts(Integration integration, RepositoryCollection collectionOfArtifact, Artifact artifact);


}
