/*
 * Base for observe events, typed OBSERVE; among the event bases shown it alone hands a scheduled
 * process id up to ArtifactEvent.
 */
package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.HubContext;

import java.time.Instant;
import java.util.Optional;

/**
 * An event indicating that an artifact has been observed.
 */
public abstract class ArtifactObserveEvent extends ArtifactEvent {

	/**
	 * Both Optional arguments must be non-null but may be empty; ArtifactEvent rejects null for
	 * either.
	 */
	protected ArtifactObserveEvent(String id, Instant created, HubContext sourceContext,
			ArtifactHandle artifactHandle, String collectionId, Optional<String> collectionPartitionId,
			Optional<String> scheduledProcessId) {
		super(id, created, sourceContext, artifactHandle, collectionId, collectionPartitionId, Type.OBSERVE,
				scheduledProcessId);
	}

}
