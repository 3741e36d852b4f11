/*
 * Turns a PPM REST user record into a framework Person. A fresh builder is started from the
 * injected prototype with the user id. Username, first name, last name, display name and email are
 * then copied onto the matching person schema fields through value conversions bound to that
 * builder.
 */
package com.selvovo.connector.hp.ppm;

import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmUserData;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonSchema;

public class HpPpmPersonConverter {

	private final PersonBuilder personBuilder;
	private final Conversions conversions;

	public HpPpmPersonConverter(PersonBuilder personBuilder, Conversions conversions) {
		this.personBuilder = personBuilder;
		this.conversions = conversions;
	}

	public Person convert(HpPpmUserData user) {
		PersonBuilder builder = personBuilder.newEmptyBuilder().id(user.getUserId());
		// The conversion targets the new builder, so each applyTo writes into the Person that
		// create returns.
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(user.getUserName()).applyTo(HpPpmPersonSchema.USERNAME);
		conversion.convert(user.getFirstName()).applyTo(HpPpmPersonSchema.FIRST_NAME);
		conversion.convert(user.getLastName()).applyTo(HpPpmPersonSchema.LAST_NAME);
		conversion.convert(user.getDisplayName()).applyTo(HpPpmPersonSchema.DISPLAY_NAME);
		conversion.convert(user.getEmail()).applyTo(HpPpmPersonSchema.EMAIL);
		return builder.create();
	}

}
