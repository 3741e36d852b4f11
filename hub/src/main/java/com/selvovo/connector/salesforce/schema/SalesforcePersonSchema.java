/*
 * Describes the person schema for the object named by OBJECT_NAME as read-only string fields
 * mapped to PersonFields. Every field except FIRST_NAME is required, so a record without a first
 * name still fits the schema.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SalesforcePersonSchema extends DefinePersonSchemaOperation {

	public static final String OBJECT_NAME = "User";

	// Same settings as SalesforcePersonHandleSchemaOperation.ID, but kept as a separate instance.
	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.identity("Id")
			.required()
			.readOnly()
			.create();

	public static final Field<String> USER_NAME = Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.identity("Username")
			.required()
			.readOnly()
			.create();

	public static final Field<String> FIRST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.FIRST_NAME)
			.identity("FirstName")
			.readOnly()
			.create();

	public static final Field<String> LAST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.LAST_NAME)
			.identity("LastName")
			.required()
			.readOnly()
			.create();

	// The only field here with an explicit label. It supplies the person's display name.
	public static final Field<String> NAME = Fields.newStringField()
			.mapsTo(PersonFields.DISPLAY_NAME)
			.identity("Name")
			.label("Name")
			.required()
			.readOnly()
			.create();

	public static final Field<String> EMAIL = Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.identity("Email")
			.required()
			.readOnly()
			.create();

}
