/*
 * Turns a string into a PersonHandle by setting it as the ID attribute on an injected builder that
 * is reused across calls.
 */
package com.selvovo.connector.aha.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AhaStringToPersonConverter implements ToEntityValueConverter<String, PersonHandle> {

	@Inject
	private PersonHandleBuilder builder;

	@Override
	public @Nullable PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		// No null or empty check is made here, so the value is set as the person ID just as given.
		builder.setAttribute(PersonFields.ID, value);
		return builder.create();
	}

}
