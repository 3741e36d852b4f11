/*
 * Wraps a raw string as the id of a person handle created by the injected builder.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter that converts a string into a {@link PersonHandle}.
 */
public class IntegrityStringPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {

	@Inject
	private PersonHandleBuilder handleBuilder;

	@Nullable
	@Override
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		// Only the id is set; the entity and field arguments do not affect the handle.
		return handleBuilder.id(value).create();
	}

}
