/*
 * Immutable snapshot of an association pair as it was last processed: a handle for each side, each
 * with optional artifact and logical-artifact strings. The constructor stores the values once and
 * the getters return them unchanged.
 */
package com.selvovo.hub.association;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.Optional;

/**
 * Keeps track of the last processed state of an artifact association pair
 */
public class ArtifactAssociationPairState {
	private final ArtifactHandle artifactHandle;
	/**
	 * Empty Optionals mark a side whose artifact or logical-artifact string is absent; the handle
	 * fields are not Optional.
	 */
	private final Optional<String> artifact;
	private final Optional<String> logicalArtifact;
	private final ArtifactHandle associatedHandle;
	private final Optional<String> associatedArtifact;
	private final Optional<String> logicalAssociatedArtifact;

	/**
	 * Parameters come in two groups of three, the artifact side and then the associated side, so
	 * swapping the groups silently reverses the pair.
	 */
	public ArtifactAssociationPairState(ArtifactHandle artifactHandle, Optional<String> artifact,
			Optional<String> logicalArtifact, ArtifactHandle associatedHandle, Optional<String> associatedArtifact,
			Optional<String> logicalAssociatedArtifact) {
		super();
		this.artifactHandle = artifactHandle;
		this.artifact = artifact;
		this.logicalArtifact = logicalArtifact;
		this.associatedHandle = associatedHandle;
		this.associatedArtifact = associatedArtifact;
		this.logicalAssociatedArtifact = logicalAssociatedArtifact;
	}

	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	public Optional<String> getArtifact() {
		return artifact;
	}

	public Optional<String> getLogicalArtifact() {
		return logicalArtifact;
	}

	public ArtifactHandle getAssociatedHandle() {
		return associatedHandle;
	}

	public Optional<String> getAssociatedArtifact() {
		return associatedArtifact;
	}

	public Optional<String> getLogicalAssociatedArtifact() {
		return logicalAssociatedArtifact;
	}
}
