/*
 * Reads name and description from the nested fields object instead of top-level properties,
 * returning null for both when fields is missing.
 */
package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

public class JamaAttachmentV1 extends JamaAttachment {

	private JamaAttachmentMetadata fields;

	@Override
	@Nullable
	public String getName() {
		return fields == null ? null : fields.getName();
	}

	@Override
	@Nullable
	public String getDescription() {
		return fields == null ? null : fields.getDescription();
	}

}
