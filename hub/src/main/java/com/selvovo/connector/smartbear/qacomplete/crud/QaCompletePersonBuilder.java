/*
 * Maps a QaComplete user onto a platform Person scoped to one project. Each create call starts
 * from a fresh empty builder taken from the supplied builder, sets the fixed project, and then
 * converts the user's id, email, name, first name and last name onto person fields.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteUser;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSchema;

public class QaCompletePersonBuilder {
	private final Conversions conversions;
	private final PersonBuilder personBuilder;
	private final ValueWithLabel project;

	public QaCompletePersonBuilder(Conversions conversions, PersonBuilder personBuilder, ValueWithLabel project) {
		this.conversions = conversions;
		this.personBuilder = personBuilder;
		this.project = project;
	}

	public Person create(QaCompleteUser redUser) {
		PersonBuilder builder = personBuilder.newEmptyBuilder();
		// The conversion is bound to this new builder, so the converted values land on the person
		// being created.
		ToEntityValueConversion conversion = conversions.forEntity(builder);

		// user by default is project specific
		builder.setAttribute(QaCompletePersonSchema.PROJECT, project);

		conversion.convert(redUser.getId()).applyTo(PersonFields.ID);
		conversion.convert(redUser.getEmail()).applyTo(PersonFields.EMAIL);
		// The email doubles as the username, so both fields hold the same converted value.
		conversion.convert(redUser.getEmail()).applyTo(PersonFields.USERNAME);
		conversion.convert(redUser.getName()).applyTo(PersonFields.DISPLAY_NAME);
		conversion.convert(redUser.getFirstName()).applyTo(PersonFields.FIRST_NAME);
		conversion.convert(redUser.getLastName()).applyTo(PersonFields.LAST_NAME);

		return builder.create();

	}
}
