package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Tag of a project, as sent to create one.
 */
public class JamaRestTag {

	/**
	 * Only setters are given, because this object is only written out to create a tag.
	 */
	@SerializedName("name")
	private String name;

	/**
	 * The project is held as a Long and written under the JSON name "project".
	 */
	@SerializedName("project")
	private Long project;

	public void setName(String name) {
		this.name = name;
	}

	public void setProject(Long project) {
		this.project = project;
	}
}
