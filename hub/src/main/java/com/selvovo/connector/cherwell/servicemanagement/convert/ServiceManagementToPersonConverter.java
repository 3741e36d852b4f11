/*
 * Fills a person builder from a Cherwell user and creates the person, skipping any user attribute
 * that is null so that the builder's field stays unset.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceManagementUser;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementPersonSchema;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementToPersonConverter {

	/**
	 * Mapping as coded: record id to ID, public id to DISPLAY_NAME, display name to USERNAME, and
	 * full name to the connector's own FULL_NAME field, which is why a Field overload of apply
	 * exists.
	 */
	public Person convertToPerson(Conversions conversions, PersonBuilder builder, ServiceManagementUser user) {
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		apply(conversion, PersonFields.ID, user.getRecordId());
		apply(conversion, PersonFields.DISPLAY_NAME, user.getPublicId());
		apply(conversion, PersonFields.USERNAME, user.getDisplayName());
		apply(conversion, PersonFields.FIRST_NAME, user.getFirstName());
		apply(conversion, PersonFields.LAST_NAME, user.getLastName());
		apply(conversion, ServiceManagementPersonSchema.FULL_NAME, user.getFullName());
		apply(conversion, PersonFields.EMAIL, user.getEmail());
		return builder.create();
	}

	/**
	 * Template overload, used for the standard PersonFields; both overloads ignore null values
	 * rather than applying them.
	 */
	private void apply(ToEntityValueConversion conversion, FieldTemplate<?> template, @Nullable Object value) {
		if (value != null) {
			conversion.convert(value).applyTo(template);
		}
	}

	private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
		if (value != null) {
			conversion.convert(value).applyTo(field);
		}
	}
}
