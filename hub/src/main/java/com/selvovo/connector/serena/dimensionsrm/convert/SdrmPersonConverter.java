/*
 * Builds a person from a remote user record. The username fills the id, username and display name,
 * and the email and first and last names are converted onto the builder. The database and project
 * scope are taken from the given entity before the person is created.
 */
package com.selvovo.connector.serena.dimensionsrm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmPersonSchema;

public class SdrmPersonConverter {
	private final Conversions conversions;

	public SdrmPersonConverter(Conversions conversions) {
		this.conversions = conversions;
	}

	public Person convertToPerson(PersonBuilder builder, SdrmPerson user, Entity entity) {
		// Conversions are obtained for the builder, so converted values are written into it. The
		// entity is only read for its scope attributes.
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(user.getUsername()).applyTo(PersonFields.ID);
		conversion.convert(user.getUsername()).applyTo(PersonFields.USERNAME);
		conversion.convert(user.getUsername()).applyTo(PersonFields.DISPLAY_NAME);
		conversion.convert(user.getEmail()).applyTo(PersonFields.EMAIL);
		conversion.convert(user.getFirstName()).applyTo(PersonFields.FIRST_NAME);
		conversion.convert(user.getLastName()).applyTo(PersonFields.LAST_NAME);
		builder.setAttribute(SdrmPersonSchema.SCOPE_DATABASE, entity.getAttribute(SdrmFields.DATABASE));
		builder.setAttribute(SdrmPersonSchema.SCOPE_PROJECT, entity.getAttribute(SdrmFields.PROJECT));
		return builder.create();
	}
	
}
