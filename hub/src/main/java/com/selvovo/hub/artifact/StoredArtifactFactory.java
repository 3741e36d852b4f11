/*
 * Builds StoredArtifact instances with the shared delta computer. Outside the package this is how
 * they are made, since StoredArtifact's constructor is package-private.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.internal.hub.artifact.StoredArtifactDeltaComputer;

import org.springframework.stereotype.Component;

@Component
public class StoredArtifactFactory {

	private final StoredArtifactDeltaComputer storedArtifactDeltaComputer;

	protected StoredArtifactFactory(StoredArtifactDeltaComputer storedArtifactDeltaComputer) {
		this.storedArtifactDeltaComputer = storedArtifactDeltaComputer;
	}

	/**
	 * Nulls are not checked here; StoredArtifact's constructor rejects them.
	 */
	public StoredArtifact create(Artifact artifact, ArtifactHandle artifactHandle) {
		return new StoredArtifact(storedArtifactDeltaComputer, artifact, artifactHandle);
	}
}
