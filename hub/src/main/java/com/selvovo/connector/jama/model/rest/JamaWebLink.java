/*
 * Gson-mapped REST model for a web link. The constructor sets url and description, while id has no
 * setter and stays null unless Gson fills it from JSON. All three may be null, and toString prints
 * each of them.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JamaWebLink {

	/**
	 * Non-final so that Gson's reflective deserialization can assign it; a newly constructed link
	 * keeps it null.
	 */
	@Nullable
	@SerializedName(value = "id")
	private String id;

	@Nullable
	@SerializedName(value = "url")
	private final String url;

	@Nullable
	@SerializedName(value = "description")
	private final String description;

	public JamaWebLink(String url, String description) {
		super();
		this.url = url;
		this.description = description;
	}

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getUrl() {
		return url;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "JamaWebLink [id=" + id + ", url=" + url + ", description=" + description + "]";
	}

}
