package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;

/**
 * Creates an artifact in the repository from the values of a delta and answers the handle of the new artifact.
 */
public abstract class CreateArtifactOperation extends ArtifactOperationSupport {

	/**
	 * The handle returned is what execute gives back to the runtime for the new artifact.
	 */
	protected abstract ArtifactHandle createArtifact(ArtifactDelta delta);

	/**
	 * Called by the runtime.
	 */
	public ArtifactHandle execute(ArtifactDelta delta) {
		return createArtifact(delta);
	}
}
