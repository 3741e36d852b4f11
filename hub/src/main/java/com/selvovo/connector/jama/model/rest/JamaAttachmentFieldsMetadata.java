/*
 * Wraps a name and description in a nested fields object, so Gson writes the request body as a
 * fields object holding both values.
 */
package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

public class JamaAttachmentFieldsMetadata {

	// Only read through Gson serialization
	@SuppressWarnings("unused")
	private JamaAttachmentMetadata fields;

	public JamaAttachmentFieldsMetadata(String name, @Nullable String description) {
		fields = new JamaAttachmentMetadata(name, description);
	}

	public JamaAttachmentFieldsMetadata() {
		super();
	}

}
