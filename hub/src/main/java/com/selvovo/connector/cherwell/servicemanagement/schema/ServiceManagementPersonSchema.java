/*
 * Declares the person fields exposed to callers. All of them are read-only, and only the record ID
 * is required.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ServiceManagementPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> RECORD_ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly().create();
	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).readOnly().create();
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).readOnly().create();
	public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).readOnly().create();
	public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME).readOnly().create();
	/**
	 * Full name is the only field here with no standard person mapping, so it gets its own
	 * identity and label instead.
	 */
	public static final Field<String> FULL_NAME = Fields.newStringField().identity("person-full-name").label("Full Name").readOnly().create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
}
