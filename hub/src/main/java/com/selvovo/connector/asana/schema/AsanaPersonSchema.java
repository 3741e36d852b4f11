/*
 * Declares the Asana person schema as three read-only string fields that map gid, name and email
 * onto the generic person ID, display name and email.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class AsanaPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> GID = Fields
			.newStringField()
			.identity("gid")
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();

	/**
	 * Unlike gid and email, name is not marked required, so a person may come without it.
	 */
	public static final Field<String> NAME = Fields
			.newStringField()
			.identity("name")
			.label("Name")
			.mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly()
			.create();

	public static final Field<String> EMAIL = Fields
			.newStringField()
			.identity("email")
			.label("Email")
			.mapsTo(PersonFields.EMAIL)
			.required()
			.readOnly()
			.create();
}
