/*
 * Declares locking an artifact handle on behalf of an event, and signals failure with
 * ArtifactLockUnavailableException.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.services.exceptions.ArtifactLockUnavailableException;

public interface ArtifactLockService {

	void lock(ArtifactEvent event, ArtifactHandle handle) throws ArtifactLockUnavailableException;

}
