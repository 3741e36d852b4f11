/*
 * Gson-mapped comment with author, text, id and a last-modified time kept as the raw string from
 * the JSON.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintComment {

	@SerializedName("Author")
	private BlueprintUser author;
	@SerializedName("Description")
	private String description;
	@SerializedName("Id")
	private String id;
	@SerializedName("LastModified")
	private String lastModifiedDate;

	/**
	 * Builds an outgoing comment carrying only its description; author, id and date stay null.
	 */
	public BlueprintComment(String description) {
		this.description = description;
	}

	public BlueprintComment() {

	}

	@Nullable
	public BlueprintUser getAuthor() {
		return author;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

}
