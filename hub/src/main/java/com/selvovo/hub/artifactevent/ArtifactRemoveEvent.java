/*
 * Base for remove events, typed REMOVE; it requires an artifact handle, takes an optional
 * partition id and never sets a scheduled process id.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;

public abstract class ArtifactRemoveEvent extends ArtifactEvent {

	protected ArtifactRemoveEvent(String id, Instant created, HubContext sourceContext,
			ArtifactHandle artifactHandle, String collectionId, Optional<String> collectionPartitionId) {
		super(id, created, sourceContext, artifactHandle, collectionId, collectionPartitionId, Type.REMOVE);
	}
}
