/*
 * Declares the Git person schema: a required ID plus email and name, all read-only and mapped onto
 * the platform's standard person fields.
 */
package com.selvovo.connector.git.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class GitPersonSchema extends DefinePersonSchemaOperation {
	/**
	 * GitPersonHandleSchema reuses this field, so any change to its identity or mapping also
	 * changes handles.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("id").label("ID")
			.required().readOnly().create();

	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("email")
			.label("Email").readOnly().create();

	public static final Field<String> NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).identity("name")
			.label("Name").readOnly().create();

}
