/*
 * Gson-mapped trace linking to another artifact, with type and direction kept as strings.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintTrace {

	@SerializedName("ArtifactId")
	private String artifactId;
	/**
	 * Filled from the JSON key ArtifactPropertyName.
	 */
	@SerializedName("ArtifactPropertyName")
	private String artifactSummary;
	@SerializedName("Direction")
	private String direction;
	@SerializedName("ProjectId")
	private String projectId;
	@SerializedName("Type")
	private String type;

	public BlueprintTrace() {
	}

	/**
	 * Builds a trace of type Parent pointing at parentId, with no project or direction.
	 */
	public BlueprintTrace(String parentId) {
		this.artifactId = parentId;
		this.type = "Parent";
	}

	/**
	 * Builds a Manual trace; targetArtifactId is a boxed Long turned into decimal text, so 17
	 * becomes "17" and null throws NullPointerException.
	 */
	public BlueprintTrace(String projectId, Long targetArtifactId, String direction) {
		this.projectId = projectId;
		this.artifactId = targetArtifactId.toString();
		this.type = "Manual";
		this.direction = direction;
	}

	@Nullable
	public String getArtifactId() {
		return artifactId;
	}

	@Nullable
	public String getArtifactSummary() {
		return artifactSummary;
	}

	@Nullable
	public String getDirection() {
		return direction;
	}

	@Nullable
	public String getProjectId() {
		return projectId;
	}

	@Nullable
	public String getTraceType() {
		return type;
	}
}
