package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

/**
 * Deletes the artifact of a handle from the repository.
 */
public abstract class DeleteArtifactOperation extends ArtifactOperationSupport {

	/**
	 * ArtifactNotFoundException is the only checked exception declared, and execute passes it on
	 * unchanged.
	 */
	protected abstract void deleteArtifact(ArtifactHandle handle) throws ArtifactNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactHandle handle) throws ArtifactNotFoundException {
		deleteArtifact(handle);
	}
}
