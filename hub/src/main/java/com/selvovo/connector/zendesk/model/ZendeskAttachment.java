/*
 * Holds one attachment as read from Zendesk JSON, with snake_case keys mapped to fields through
 * Gson annotations. Any key may be absent, so every getter is marked nullable; the id is kept as a
 * String.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An attachment to a Zendesk ticket.
 */
public class ZendeskAttachment {
	private String id;
	@SerializedName("file_name")
	private String fileName;
	@SerializedName("content_url")
	private String contentUrl;
	private Long size;
	@SerializedName("content_type")
	private String contentType;

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getFileName() {
		return fileName;
	}

	@Nullable
	public String getContentUrl() {
		return contentUrl;
	}

	@Nullable
	public Long getSize() {
		return size;
	}

	@Nullable
	public String getContentType() {
		return contentType;
	}

}
