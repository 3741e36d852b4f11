package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of rich text fields.
 */
public final class RichTextFieldConstraints {

	/**
	 * The media type the field holds its rich text in.
	 */
	public static final FieldConstraint<RichTextMediaTypeRange> MEDIA_TYPE_RANGE =
			FieldConstraint.create("richText.mediaTypeRange");

	/**
	 * Not instantiable; MEDIA_TYPE_RANGE is configured by a RichTextMediaTypeRange wrapping one
	 * MediaType.
	 */
	private RichTextFieldConstraints() {
		// constants only
	}
}
