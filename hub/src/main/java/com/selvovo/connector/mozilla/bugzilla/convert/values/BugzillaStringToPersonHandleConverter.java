/*
 * Turns a Bugzilla user name into a person handle by setting its USERNAME attribute through the
 * injected builder; an empty name yields null.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaStringToPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {
	@Inject
	private PersonHandleBuilder personHandleBuilder;

	@Override
	public @Nullable PersonHandle toEntityValue(final Entity entity, final Field<PersonHandle> field, final String value) {
		// Only the exact empty string is treated as no person, so a whitespace-only name still
		// builds a handle.
		if ("".equals(value)) {
			return null;
		}
		return personHandleBuilder.setAttribute(BugzillaPersonHandleSchema.USERNAME, value).create();
	}
}
