package com.selvovo.artifacts;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The values that narrow a person search, such as the project. Scopes are equal by schema and values.
 */
public class PersonSearchScope extends Entity {

	PersonSearchScope(PersonSearchScopeBuilder builder) {
		super(builder.getSchema(), builder);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// equals and hashCode both go by schema and values, so equal scopes hash alike.
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
