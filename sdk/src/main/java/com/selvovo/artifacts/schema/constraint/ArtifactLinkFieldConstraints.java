package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Constraints of artifact link fields.
 */
public final class ArtifactLinkFieldConstraints {

	/**
	 * The link target must have one of the given values in the given field.
	 */
	public static final FieldConstraint<LinkRequiresAttributeValue<ValueWithLabel>> TARGET_ATTRIBUTE_VALUE =
			FieldConstraint.create("artifactLink.targetAttributeValue");

	/**
	 * Private so that the class is never instantiated; the constraint is reached through its
	 * static field.
	 */
	private ArtifactLinkFieldConstraints() {
		// constants only
	}
}
