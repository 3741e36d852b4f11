/*
 * Converts between Serena user-id strings and person handles in both directions. Inbound, the
 * string becomes both the handle's id and its display name, and the handle carries the entity's
 * database and project. Outbound, only the handle's ID attribute is returned.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@code SdrmStringPersonHandleConverter} converts Strings to PersonHandles and back.
 * 
 */
public class SdrmStringPersonHandleConverter
		implements ToEntityValueConverter<String, PersonHandle>, ToModelValueConverter<PersonHandle, String> {

	@Inject
	private PersonHandleBuilder handleBuilder;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
		// Null or empty ids yield no person rather than a handle with an empty id.
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}
		String userId = value;
		// The id is the only information given, so it also serves as the display name.
		return handleBuilder
				.id(userId)
				.displayName(userId)
				.setAttribute(SdrmFields.DATABASE, entity.getAttributeChecked(SdrmFields.DATABASE))
				.setAttribute(SdrmFields.PROJECT, entity.getAttributeChecked(SdrmFields.PROJECT))
				.create();
	}


	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
		return value.getAttribute(PersonFields.ID);
	}

}
