package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonSchema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Conversion of {@link com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem} to a person. Only the display
 * name, email and username are populated.
 */
class IntegrityPersonConversion {

	private final PersonBuilder personBuilder;

	private final Conversions conversions;

	IntegrityPersonConversion(PersonBuilder personBuilder, Conversions conversions) {
		this.personBuilder = personBuilder;
		this.conversions = conversions;
	}

	/**
	 * Based on what we have configured for the IntegrityPersonConversion, create a person from a repository user.
	 *
	 * @param user the user to use as the basis for populating the person instance
	 *
	 * @return the Person that represents the given repository user, or null if the user has no id
	 */
	@Nullable
	Person toPerson(IntegrityWorkItem user) {
		// A user without an id yields no person at all, because the id is both the person id and
		// the username.
		String personId = user.getId();
		if (personId == null) {
			return null;
		}

		// A fresh empty builder is made on each call, so values never carry over between users.
		PersonBuilder builder = personBuilder.newEmptyBuilder().id(personId);

		ToEntityValueConversion conversion = conversions.forEntity(builder);

		// The display name comes from the display id, not a separate name value.
		conversion.convert(user.getDisplayId()).applyTo(IntegrityPersonSchema.DISPLAY_NAME);

		// the email is read from the user's "email" value
		String email = user.getStringValue("email");
		conversion.convert(email).applyTo(IntegrityPersonSchema.EMAIL);

		// username is the same thing as the id for integrity
		conversion.convert(personId).applyTo(IntegrityPersonSchema.USERNAME);

		return builder.create();
	}

}
