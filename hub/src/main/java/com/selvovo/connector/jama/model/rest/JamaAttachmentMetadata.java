/*
 * Holds an attachment's name and description; it is the nested fields object both in
 * JamaAttachmentFieldsMetadata request bodies and in JamaAttachmentV1 responses.
 */
package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

public class JamaAttachmentMetadata {

	private String name;
	private String description;

	public JamaAttachmentMetadata(String name, @Nullable String description) {
		this.name = name;
		this.description = description;
	}

	public JamaAttachmentMetadata() {
		super();
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}
}
