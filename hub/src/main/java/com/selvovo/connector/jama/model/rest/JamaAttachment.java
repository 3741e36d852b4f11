/*
 * Adds the attachment's description, file name, MIME type and file size to what JamaBasicObject
 * holds; each getter returns the stored value, which is null when the JSON lacked it.
 */
package com.selvovo.connector.jama.model.rest;

import com.selvovo.connector.jama.model.JamaBasicObject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaAttachment extends JamaBasicObject {
	private String description;
	private String fileName;
	private String mimeType;
	private Long fileSize;

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getFileName() {
		return fileName;
	}

	@Nullable
	public String getMimeType() {
		return mimeType;
	}

	@Nullable
	public Long getFileSize() {
		return fileSize;
	}

}
