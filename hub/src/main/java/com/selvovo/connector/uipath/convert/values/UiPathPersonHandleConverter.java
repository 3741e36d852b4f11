/*
 * Converts a plain string into a person handle whose ID attribute is that string, using the
 * injected builder. Only the string-to-entity direction is implemented here.
 */
package com.selvovo.connector.uipath.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {

	@Inject
	private PersonHandleBuilder builder;

	@Nullable
	@Override
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		return builder.setAttribute(PersonFields.ID, value)
				.create();
	}
}
