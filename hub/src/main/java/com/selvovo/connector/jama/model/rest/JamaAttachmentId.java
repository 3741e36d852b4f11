/*
 * Serializes an attachment id under the JSON key attachment; the empty constructor lets Gson build
 * instances when reading.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

/**
 * An id for an attachment.
 * 
 * 
 */
public class JamaAttachmentId {

	@SerializedName("attachment")
	private Long attachmentId;

	public JamaAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public JamaAttachmentId() {
	}
}
