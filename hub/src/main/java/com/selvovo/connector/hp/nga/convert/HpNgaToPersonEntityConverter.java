/*
 * Builds a person through the base entity conversion, then makes sure the display name is filled.
 * When it is empty, the email is copied into it, or the id if the email is empty too.
 */
package com.selvovo.connector.hp.nga.convert;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;

/**
 * rest to person entity conversion implementation.
 * 
 */
public class HpNgaToPersonEntityConverter extends HpNgaToEntityConverter<PersonBuilder> {

	public HpNgaToPersonEntityConverter(ToEntityValueConversion conversion, HpNgaEntity hpEntity,
			PersonBuilder personBuilder) {
		super(conversion, hpEntity, personBuilder);
	}

	@Override
	public PersonBuilder convert() {
		// The base conversion must run first, so that the emptiness checks below see the converted
		// attributes.
		PersonBuilder personBuilder = super.convert();
		return ensureDisplayNameHasValue(personBuilder);
	}

	private PersonBuilder ensureDisplayNameHasValue(PersonBuilder personBuilder) {
		if (personBuilder.isAttributeEmpty(PersonFields.DISPLAY_NAME)) {
			setDisplayNameFromOtherAttributes(personBuilder);
		}
		return personBuilder;
	}

	/**
	 * If there's no displayName, set the email, or else the id, on the display name field.
	 * 
	 * @param personBuilder
	 */
	private void setDisplayNameFromOtherAttributes(PersonBuilder personBuilder) {
		// Example: no display name, no email and id "42" gives display name "42"; with email "a@b"
		// it would be "a@b".
		String displayName = personBuilder.isAttributeEmpty(PersonFields.EMAIL) ? personBuilder
				.getAttributeChecked(PersonFields.ID) : personBuilder.getAttributeChecked(PersonFields.EMAIL);
		personBuilder.setAttribute(PersonFields.DISPLAY_NAME, displayName);
	}
}
