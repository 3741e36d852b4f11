/*
 * Holds one exported artifact record: an integration id, the artifact's state and the state of an
 * associated artifact. Each part may be null and is set only through the constructor.
 */
package com.selvovo.internal.hub.state.transfer.models;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactExportModel {
	@Nullable
	private final String integrationId;
	@Nullable
	private final ArtifactStateExportModel artifactState;
	@Nullable
	private final ArtifactStateExportModel associatedArtifactState;

	/**
	 * Stores the arguments as given, without checks, so any mix of nulls is accepted.
	 */
	public ArtifactExportModel(@Nullable String integrationId, @Nullable ArtifactStateExportModel artifactState,
			@Nullable ArtifactStateExportModel associatedArtifactState) {
		this.integrationId = integrationId;
		this.artifactState = artifactState;
		this.associatedArtifactState = associatedArtifactState;
	}

	@Nullable
	public String getIntegrationId() {
		return integrationId;
	}

	@Nullable
	public ArtifactStateExportModel getArtifactState() {
		return artifactState;
	}

	@Nullable
	public ArtifactStateExportModel getAssociatedArtifactState() {
		return associatedArtifactState;
	}

}
