/*
 * Maps between JiraAlign person IDs and person handles built from the ID alone.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignPersonHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convert a JiraAlign person ID to a {@link PersonHandle} and back. An empty ID yields no {@link PersonHandle}.
 */
public class JiraAlignPersonHandleConverter
		implements ToEntityValueConverter<String, PersonHandle>, ToModelValueConverter<PersonHandle, String> {

	/**
	 * Injected builder; id() is set before each create().
	 */
	@Inject
	PersonHandleBuilder builder;

	@Override
	public @Nullable PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		// An empty string means no person, giving null instead of a handle with a blank ID.
		if (value.isEmpty()) {
			return null;
		}
		return builder.id(value).create();
	}

	@Override
	public @Nullable String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		// Sends back the handle's ID attribute as stored, with no format check, unlike the
		// container and artifact link converters.
		return value.getAttribute(JiraAlignPersonHandleSchema.ID);
	}
}
