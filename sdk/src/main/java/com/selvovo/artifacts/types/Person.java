package com.selvovo.artifacts.types;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.PersonFields;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A person of a repository with all the attributes the repository has for them. Equal when schemas
 * and values are equal.
 */
public class Person extends Entity {

	Person(PersonBuilder builder) {
		super(builder.getSchema(), builder);
	}

	/** The name to show for the person, or null when the schema has no display name or it is empty. */
	@Nullable
	public String getDisplayName() {
		// Checks the schema first, so a person whose schema lacks a display name yields null.
		return getSchema().hasField(PersonFields.DISPLAY_NAME) ? getAttribute(PersonFields.DISPLAY_NAME) : null;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equality comes from schema and values alone.
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
