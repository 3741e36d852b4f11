/*
 * Declares the contract for publishing change events that derive from an artifact in a joint's
 * partition, and for asking whether a joint feeds any events for an integration.
 */
package com.selvovo.hub.joint.artifacts;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.Integration;

public interface JointArtifactEventService {

	void publishEventsForSourceArtifact(PartialArtifact sourceArtifact, CollectionPartition sourcePartition,
			ArtifactEventChannel sourceEventChannel);

	boolean isArtifactJointSourceOfEvents(Integration integration, ArtifactJoint artifactJoint);
}
