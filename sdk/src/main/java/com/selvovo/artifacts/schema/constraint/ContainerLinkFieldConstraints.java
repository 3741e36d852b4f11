package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Constraints of container link fields.
 */
public final class ContainerLinkFieldConstraints {

	/**
	 * The container must have one of the given values in the given field.
	 */
	public static final FieldConstraint<LinkRequiresAttributeValue<ValueWithLabel>> TARGET_ATTRIBUTE_VALUE =
			FieldConstraint.create("containerLink.targetAttributeValue");

	/**
	 * Not instantiable. The configuration is typed to ValueWithLabel, so its template must be a
	 * FieldTemplate<ValueWithLabel>.
	 */
	private ContainerLinkFieldConstraints() {
		// constants only
	}
}
