/*
 * Pairs a stored Artifact with the handle it is stored under, which may differ from the artifact's
 * own toHandle(). It also holds the delta computer used to compare it with a freshly retrieved
 * artifact. Outside this package, instances come from StoredArtifactFactory, since the constructor
 * is package-private.
 */
package com.selvovo.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.internal.hub.artifact.StoredArtifactDeltaComputer;

public class StoredArtifact {

	private final Artifact artifact;
	private final StoredArtifactDeltaComputer storedArtifactDeltaComputer;
	private final ArtifactHandle artifactHandle;

	/**
	 * All three arguments are required; checkNotNull throws NullPointerException on null.
	 */
	StoredArtifact(StoredArtifactDeltaComputer storedArtifactDeltaComputer, Artifact artifact,
			ArtifactHandle artifactHandle) {
		this.artifact = checkNotNull(artifact);
		this.storedArtifactDeltaComputer = checkNotNull(storedArtifactDeltaComputer);
		this.artifactHandle = checkNotNull(artifactHandle);
	}

	/**
	 * Creates a copy of this instance that uses the handle of the wrapped artifact.
	 *
	 * @return new StoredArtifact instance
	 */
	public StoredArtifact withHandleFromStoredArtifact() {
		// Keeps the same artifact and delta computer and replaces only the handle.
		return new StoredArtifact(storedArtifactDeltaComputer, artifact, artifact.toHandle());
	}

	public StoredArtifactDelta createDelta(Artifact retrievedArtifact) {
		// The stored copy is passed first and the retrieved artifact second.
		return storedArtifactDeltaComputer.compute(artifact, retrievedArtifact);
	}

	/**
	 * Returns the same object as getWrappedArtifact, typed only as Entity for schema and attribute
	 * reads.
	 */
	public Entity getEntity() {
		return artifact;
	}

	public Artifact getWrappedArtifact() {
		return artifact;
	}

	public ArtifactHandle getHandle() {
		return artifactHandle;
	}
}
