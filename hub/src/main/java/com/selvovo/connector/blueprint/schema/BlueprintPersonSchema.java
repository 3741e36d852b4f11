/*
 * Defines the full person schema, with every field read-only. It includes a numeric ID on the same
 * person-ID template as the handle schema, and a username with identity $username and the label
 * Name. It also has display, first and last name, and email.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * People known by login, email address or ID are represented in this schema
 * 
 */
public class BlueprintPersonSchema extends DefinePersonSchemaOperation {
	/**
	 * Unlike the handle schema's ID, this one is neither required nor range-limited.
	 */
	public static final Field<Long> ID = Fields.newLongField().mapsTo(BlueprintFieldTemplates.PERSON_ID).readOnly()
			.create();

	public static final Field<String> NAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).identity("$username")
			.label("Name").readOnly().create();

	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly().create();

	public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).readOnly()
			.create();
	public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME).readOnly()
			.create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
}
