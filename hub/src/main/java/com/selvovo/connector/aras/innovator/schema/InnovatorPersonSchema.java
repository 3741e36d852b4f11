/*
 * Maps the standard person fields onto the Innovator properties they are read from. All six fields
 * are read-only, and only the ID is required.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class InnovatorPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "id")
			.create();
	
	/**
	 * The display name is read from Innovator's "keyed_name" property, not from the first-name and
	 * last-name fields.
	 */
	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "keyed_name")
			.create();
	
	public static final Field<String> EMAIL = Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "email")
			.create();
	
	public static final Field<String> FIRST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.FIRST_NAME)
			.readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "first_name")
			.create();
	
	public static final Field<String> LAST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.LAST_NAME)
			.readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "last_name")
			.create();
	
	/**
	 * The username comes from "login_name", so a change to that property name in Innovator must be
	 * mirrored here.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "login_name")
			.create();
	
}
