package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

/**
 * Writes the changed fields of a delta to the existing artifact it was made from.
 */
public abstract class UpdateArtifactOperation extends ArtifactOperationSupport {

	/**
	 * ArtifactNotFoundException goes out of execute unchanged to the runtime.
	 */
	protected abstract void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactDelta delta) throws ArtifactNotFoundException {
		updateArtifact(delta);
	}
}
