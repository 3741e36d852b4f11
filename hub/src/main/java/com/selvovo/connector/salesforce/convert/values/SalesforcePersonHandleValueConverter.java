/*
 * Converts between a Salesforce person id string and a person handle that carries that id as its
 * ID attribute, so each direction undoes the other.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A converter that can convert a Salesforce person ID to a {@link PersonHandle}.
 */
class SalesforcePersonHandleValueConverter implements ToEntityValueConverter<String, PersonHandle>,
		ToModelValueConverter<PersonHandle, String> {

	@Inject
	private PersonHandleBuilder builder;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity parent, Field<PersonHandle> field, String value) {
		// The injected builder is reused on every call, with the id set just before create().
		return builder.id(value).create();
	}

	@Override
	@Nullable
	public String toModelValue(Entity parent, Field<PersonHandle> field, PersonHandle value) {
		// Reads the same ID attribute that the entity direction sets.
		return value.getAttributeChecked(PersonFields.ID);
	}

}
