/*
 * Fills a PersonBuilder from an iRise person by converting each of its properties into the
 * matching person field, then creates the Person.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.irise.model.IRisePerson;

public class IRisePersonBuilder {

	public Person toPerson(PersonBuilder builder, IRisePerson person, Conversions conversions) {
		ToEntityValueConversion converter = conversions.forEntity(builder);
		// The user name is written to both the id and the username fields, so a person's id equals
		// its user name.
		converter.convert(person.getUserName()).applyTo(PersonFields.ID);
		converter.convert(person.getUserName()).applyTo(PersonFields.USERNAME);
		converter.convert(person.getDisplayName()).applyTo(PersonFields.DISPLAY_NAME);
		converter.convert(person.getFirstName()).applyTo(PersonFields.FIRST_NAME);
		converter.convert(person.getLastName()).applyTo(PersonFields.LAST_NAME);
		converter.convert(person.getEmailAddress()).applyTo(PersonFields.EMAIL);
		return builder.create();
	}

}
