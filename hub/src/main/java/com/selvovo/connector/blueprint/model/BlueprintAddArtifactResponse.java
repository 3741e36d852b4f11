/*
 * Gson-mapped reply to adding an artifact: the inherited status fields plus the created artifact,
 * which is null when absent.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintAddArtifactResponse extends BlueprintStatusResponse {

	@SerializedName("Artifact")
	private BlueprintArtifact artifact;

	@Nullable
	public BlueprintArtifact getArtifact() {
		return artifact;
	}
}
