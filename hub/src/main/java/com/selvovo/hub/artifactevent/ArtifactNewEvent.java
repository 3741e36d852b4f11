/*
 * Base for new-artifact events, typed NEW, built either from an artifact handle with a partition
 * id or from a logical artifact alone.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;

public abstract class ArtifactNewEvent extends ArtifactEvent {

	protected ArtifactNewEvent(String id, Instant created, HubContext sourceContext, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId) {
		super(id, created, sourceContext, artifactHandle, collectionId, collectionPartitionId, Type.NEW);
	}

	protected ArtifactNewEvent(String id, Instant created, HubContext sourceContext, String collectionId,
			LogicalArtifact logicalArtifact) {
		// This form leaves both the artifact handle and the partition id empty.
		super(id, created, sourceContext, Optional.empty(), collectionId, logicalArtifact, Type.NEW, Optional.empty());
	}

}
