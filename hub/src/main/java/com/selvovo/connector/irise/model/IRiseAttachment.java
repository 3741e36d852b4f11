package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Attachment entry of a requirement: the project-relative URI of the file and its name.
 */
public class IRiseAttachment {

	/**
	 * Nullable because Gson leaves a field unset when the JSON lacks it, even though the public
	 * constructor takes both.
	 */
	@SerializedName("uri")
	@Nullable
	private String uri;

	@SerializedName("name")
	@Nullable
	private String name;

	public IRiseAttachment(String uri, String name) {
		this.uri = uri;
		this.name = name;
	}

	/** Needed by Gson */
	IRiseAttachment() {
	}

	@Nullable
	public String getUri() {
		return this.uri;
	}

	@Nullable
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("uri", uri).add("name", name).toString();
	}
}
