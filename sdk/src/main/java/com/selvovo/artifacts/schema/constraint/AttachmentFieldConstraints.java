package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of attachment fields.
 */
public final class AttachmentFieldConstraints {

	/**
	 * Attachments must not be larger than the given size.
	 */
	public static final FieldConstraint<AttachmentMaxSize> MAX_SIZE = FieldConstraint.create("attachment.maxSize");

	/**
	 * Attachments must not be empty (0 bytes).
	 */
	public static final FieldConstraint<Boolean> NOT_EMPTY = FieldConstraint.create("attachment.notEmpty");

	/**
	 * Only holds the two constraint constants; their keys share the "attachment." prefix, as each
	 * holder here prefixes its field kind.
	 */
	private AttachmentFieldConstraints() {
		// constants only
	}
}
