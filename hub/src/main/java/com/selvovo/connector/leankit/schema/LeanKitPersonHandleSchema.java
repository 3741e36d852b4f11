/*
 * Declares the person-handle schema: a required, read-only string ID mapped to the standard person
 * ID, plus a read-only full name mapped to the display name.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class LeanKitPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("id")
			.readOnly().required().create();

	public static final Field<String> FULL_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.identity("fullName").readOnly().create();
}
