/*
 * Declares the person schema as four read-only string fields, each mapping a remote attribute onto
 * a standard person field: id, name, email and a username.
 */
package com.selvovo.connector.aha.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

public class AhaPersonSchema extends DefinePersonSchemaOperation {

	/**
	 * Marked synthetic with identity "$username"; the retrieve operation fills the matching person
	 * field from the user's email, not from a username attribute.
	 */
	@SuppressWarnings("null")
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).identity("$username")
			.property(AhaFieldProperties.IS_SYNTHETIC, true)
			.readOnly().create();

	@SuppressWarnings("null")
	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("id").label("ID")
			.readOnly().create();

	@SuppressWarnings("null")
	public static final Field<String> NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).identity("name")
			.label("Name")
			.readOnly().create();

	@SuppressWarnings("null")
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("email")
			.readOnly().create();
}
