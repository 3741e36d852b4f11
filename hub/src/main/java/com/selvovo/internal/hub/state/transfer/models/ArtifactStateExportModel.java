/*
 * Groups an artifact handle, the artifact itself and its logical artifact into one state, as used
 * by ArtifactExportModel. Every part may be null, and there are no setters.
 */
package com.selvovo.internal.hub.state.transfer.models;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactStateExportModel {
	@Nullable
	private final ArtifactHandle artifactHandle;
	@Nullable
	private final Artifact artifact;
	@Nullable
	private final LogicalArtifact logicalArtifact;

	/**
	 * Assigns the references directly, without copying or validating them, so callers decide which
	 * parts are present.
	 */
	public ArtifactStateExportModel(@Nullable ArtifactHandle artifactHandle, @Nullable Artifact artifact,
			@Nullable LogicalArtifact logicalArtifact) {
		this.artifactHandle = artifactHandle;
		this.artifact = artifact;
		this.logicalArtifact = logicalArtifact;
	}

	@Nullable
	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	@Nullable
	public Artifact getArtifact() {
		return artifact;
	}

	@Nullable
	public LogicalArtifact getLogicalArtifact() {
		return logicalArtifact;
	}
}
