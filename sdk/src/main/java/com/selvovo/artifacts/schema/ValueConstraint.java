package com.selvovo.artifacts.schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A constraint configuration that can check a field value itself, as {@link Field#validate} does.
 */
public interface ValueConstraint {

	/**
	 * The reason the given non-empty value breaks this constraint, or {@code null} if it does not.
	 */
	@Nullable
	String check(Object value);
}
