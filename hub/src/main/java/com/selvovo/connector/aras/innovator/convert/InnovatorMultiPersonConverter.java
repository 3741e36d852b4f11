/*
 * Builds a PersonHandle from one relationship map of a multi-valued person field, taking the id of
 * the nested related_id map. It returns null when that map is absent.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorMultiPersonConverter  implements ToEntityValueConverter<Map<String, Object>, PersonHandle> {
	
	@Inject
	PersonHandleBuilder builder;
	
	@Override
	public @Nullable PersonHandle toEntityValue(final Entity workingCopy, final Field<PersonHandle> field, final Map<String, Object> value) {
		PersonHandle personHandle = convertPersonValue(value);
		return personHandle != null ? personHandle : null;
	}

	private @Nullable PersonHandle convertPersonValue(final Map<String, Object> value) {
		Map<String, String> person = (Map<String, String>) value.get("related_id");
		if (person != null) {
			// The id is set on the injected builder itself, not on a fresh copy, and create
			// follows straight after.
			this.builder.id(person.get("id"));
			return this.builder.create();
		}
		return null;
	}
}
