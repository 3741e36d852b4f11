/*
 * Base for change events: fixes the type to CHANGE and adds a propagate-all-fields flag and a
 * recursive event count, both set once in the constructor.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;

public abstract class ArtifactChangeEvent extends ArtifactEvent {
	private final boolean propagateAllFields;
	private final int recursiveEventCount;

	protected ArtifactChangeEvent(String id, Instant created, HubContext context, ArtifactHandle artifactHandle,
			String collectionId, String collectionPartitionId, boolean propagateAllFields, int recursiveEventCount) {
		// The String partition id reaches the ArtifactEvent constructor that null-checks it and
		// wraps it in Optional.of.
		super(id, created, context, artifactHandle, collectionId, collectionPartitionId, Type.CHANGE);
		this.propagateAllFields = propagateAllFields;
		this.recursiveEventCount = recursiveEventCount;
	}

	public boolean getPropagateAllFields() {
		return propagateAllFields;
	}

	public int getRecursiveEventCount() {
		return recursiveEventCount;
	}
}
