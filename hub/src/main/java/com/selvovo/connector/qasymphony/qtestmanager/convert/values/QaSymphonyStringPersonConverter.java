/*
 * Converts a single person between the model's ID string and an entity person handle. Blank input
 * maps to no person, and writing back takes the handle's ID.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyStringPersonConverter
		implements ToEntityValueConverter<String, PersonHandle>, ToModelValueConverter<PersonHandle, String> {

	@Inject
	private PersonHandleBuilder handleBuilder;

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		// The handle's ID attribute is written as is, so a handle built from " 5 " writes back " 5
		// ".
		return value.getAttributeChecked(PersonFields.ID);
	}

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		PersonHandle returnValue;
		// Empty or whitespace-only input yields null; any other input is passed on untrimmed as
		// the person ID.
		if (value.trim().isEmpty()) {
			returnValue = null;
		} else {
			returnValue = QaSymphonyPersonHandleCreator.toPersonHandle(entity, value, handleBuilder);
		}
		return returnValue;
	}
}
