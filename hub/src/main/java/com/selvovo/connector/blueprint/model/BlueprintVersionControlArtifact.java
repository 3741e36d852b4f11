/*
 * Outgoing pair of artifact id and project id; with no getters, its values are read only from the
 * fields, as Gson does when serializing.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

public class BlueprintVersionControlArtifact {

	@SerializedName("Id")
	private long id;
	@SerializedName("ProjectId")
	private String projectId;

	public BlueprintVersionControlArtifact(long id, String projectId) {
		this.id = id;
		this.projectId = projectId;
	}

	public BlueprintVersionControlArtifact() {

	}
}
