/*
 * Sorts container link fields into two groups: handle-based fields carry the
 * TARGET_ATTRIBUTE_VALUE constraint, and ID-based fields do not.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;

import java.util.function.Predicate;

public class ContainerLinkTypePredicate {

	public static Predicate<Field<?>> isHandleBased() {
		return field -> field.getConstraints().hasConstraint(
				ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE);
	}

	public static Predicate<Field<?>> isIdBased() {
		// Defined as the exact negation, so every field falls into exactly one of the two groups.
		return isHandleBased().negate();
	}

	private ContainerLinkTypePredicate() {
		// utility
	}

}
