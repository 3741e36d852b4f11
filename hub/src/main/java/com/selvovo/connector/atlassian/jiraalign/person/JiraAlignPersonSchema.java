/*
 * Declares the person fields read from remote user records. Each field maps a standard person
 * field to the attribute named by its identity, every field is read-only, and only ID is required.
 * JiraAlignRetrievePersonOperation fills each of these fields by looking up its identity on the
 * fetched item.
 */
package com.selvovo.connector.atlassian.jiraalign.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class JiraAlignPersonSchema extends DefinePersonSchemaOperation {

	/**
	 * The uid attribute is what both person operations filter on and return as the handle ID.
	 */
	public static final Field<String> ID = Fields.newStringField()
		.mapsTo(PersonFields.ID)
		.identity("uid")
		.readOnly()
		.required()
		.create();

	public static final Field<String> EMAIL = Fields.newStringField()
		.mapsTo(PersonFields.EMAIL)
		.identity("email")
		.readOnly()
		.create();

	public static final Field<String> DISPLAY_NAME = Fields.newStringField()
		.mapsTo(PersonFields.DISPLAY_NAME)
		.identity("fullName")
		.readOnly()
		.create();

	public static final Field<String> FIRST_NAME = Fields.newStringField()
		.mapsTo(PersonFields.FIRST_NAME)
		.identity("firstName")
		.readOnly()
		.create();

	public static final Field<String> LAST_NAME = Fields.newStringField()
		.mapsTo(PersonFields.LAST_NAME)
		.identity("lastName")
		.readOnly()
		.create();

}
