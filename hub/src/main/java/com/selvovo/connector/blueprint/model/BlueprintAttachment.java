/*
 * Gson-mapped attachment with id, file name and link; Gson parses the Link string into a
 * java.net.URI, and any field may be null.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintAttachment {

	@SerializedName("Id")
	private String id;
	@SerializedName("FileName")
	private String filename;
	@SerializedName("Link")
	private URI link;

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getFilename() {
		return filename;
	}

	@Nullable
	public URI getLink() {
		return link;
	}
}
