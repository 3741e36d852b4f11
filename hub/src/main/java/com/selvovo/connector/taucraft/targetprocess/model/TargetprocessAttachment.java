/*
 * Gson model of one attachment's metadata, including its size, MIME type, owner and download
 * address.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.ArtifactRepository;

import java.net.URI;
import java.util.Map;

public class TargetprocessAttachment extends TargetprocessNamedEntity {
	@SerializedName("Description")
	private String description;
	@SerializedName("Date")
	private String date;
	@SerializedName("Uri")
	private String uri;
	@SerializedName("ThumbnailUri")
	private String thumbnailUri;
	@SerializedName("Owner")
	private Map<String, Object> owner;
	/**
	 * Boxed, so a size missing from the JSON stays null.
	 */
	@SerializedName("Size")
	private Long size;
	@SerializedName("MimeType")
	private String mimeType;

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	/**
	 * When the JSON carried no Uri, builds one from the repository's normalized location. For id
	 * 42 the result is that location followed by "/Attachment.aspx?AttachmentID=42". The
	 * repository is only consulted in that case.
	 */
	public URI getUri(ArtifactRepository repository) {
		if (uri == null) {
			String attachmentUri = repository.getNormalizedLocation().toASCIIString() + "/Attachment.aspx?AttachmentID="
					+ getId();
			return URI.create(attachmentUri);
		}
		return URI.create(uri);
	}

	public URI getThumbnailUri() {
		return URI.create(thumbnailUri);
	}

	public Map<String, Object> getOwner() {
		return owner;
	}

	public Long getSize() {
		return size;
	}

	public String getMimeType() {
		return mimeType;
	}

}
