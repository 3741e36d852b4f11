package com.selvovo.hub.transform;

import com.selvovo.artifacts.schema.Field;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * Collection of common source field or target field constraints used for declaring transformation builder
 * constraints.
 */
public class ValueTransformationFieldConstraints {
	/**
	 * Returns true if there is a single source field and a single target field that satisfies the given predicate.
	 */
	public static boolean isSingleFieldSatisfyingPredicate( List<Field<?>> sourceFields, List<Field<?>> targetFields,
			BiPredicate<Field<?>, Field<?>> predicate ) {
		// False unless there is exactly one field on each side. The predicate is never called for
		// empty or multi-field lists.
		return sourceFields.size() == 1 && targetFields.size() == 1
				&& predicate.test( sourceFields.get( 0 ), targetFields.get( 0 ) );
	}

	// Prevent instantiation
	private ValueTransformationFieldConstraints() {
	}
}
