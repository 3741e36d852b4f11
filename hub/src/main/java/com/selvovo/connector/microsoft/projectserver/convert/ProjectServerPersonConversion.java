/*
 * Builds a Person from a REST Resource by copying id, display name, email and external id through
 * the entity conversion into the given builder. It returns null instead of failing when the
 * resource is missing or lacks a usable id or name.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.microsoft.projectserver.model.rest.Resource;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerPersonConversion {
	
	public @Nullable Person convertPerson(Conversions conversions, @Nullable Resource person,
			PersonBuilder personBuilder) {
		if (person == null) {
			return null;
		}

		String id = person.getId();
		String displayName = person.getDisplayName();

		// If there is no person data, don't fail here.
		if (Strings.nullToEmpty(id).trim().isEmpty() || Strings.nullToEmpty(displayName).trim().isEmpty()){
			return null;
		}

		// The conversion writes into personBuilder, so the following apply calls fill the builder
		// before create().
		ToEntityValueConversion conversion = conversions.forEntity(personBuilder);
		apply(conversion, PersonFields.ID, id);
		apply(conversion, PersonFields.DISPLAY_NAME, displayName);
		// Email and external id may be null; they go through the conversion unchecked, unlike id
		// and display name.
		apply(conversion, PersonFields.EMAIL, person.getEmail());
		apply(conversion, PersonFields.USERNAME, person.getExternalId());

		return personBuilder.create();
	}

	private void apply(ToEntityValueConversion conversion, FieldTemplate<?> fieldTemplate, @Nullable Object value) {
		conversion.convert(value).applyTo(fieldTemplate);
	}

}
