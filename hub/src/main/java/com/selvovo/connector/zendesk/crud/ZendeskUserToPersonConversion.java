/*
 * Builds the platform's Person and PersonHandle values from a Zendesk user through a value
 * conversion bound to the given builder. Each user value is converted and applied to a person
 * field before create is called on that builder.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.zendesk.model.ZendeskUser;

public class ZendeskUserToPersonConversion {
	public Person convertUserToPerson(Conversions conversions, ZendeskUser user, PersonBuilder newPersonBuilder) {
		ToEntityValueConversion conversion = conversions.forEntity(newPersonBuilder);
		conversion.convert(user.getId()).applyTo(PersonFields.ID);
		conversion.convert(user.getEmail()).applyTo(PersonFields.EMAIL);
		// The user's name fills both the username and the display name; apart from the id, email
		// is the only other value carried over.
		conversion.convert(user.getName()).applyTo(PersonFields.USERNAME);
		conversion.convert(user.getName()).applyTo(PersonFields.DISPLAY_NAME);
		return newPersonBuilder.create();
	}

	public PersonHandle convertUserToPersonHandle(Conversions conversions, ZendeskUser user,
			PersonHandleBuilder newPersonHandleBuilder) {
		ToEntityValueConversion conversion = conversions.forEntity(newPersonHandleBuilder);
		// A handle carries only the id; no other user value is applied.
		conversion.convert(user.getId()).applyTo(PersonFields.ID);
		return newPersonHandleBuilder.create();
	}
}
