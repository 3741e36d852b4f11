/*
 * Declares the read-only fields of a TestRail person: display name, email, ID and an active flag.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class TestRailPersonSchema extends DefinePersonSchemaOperation {
	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly().create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
	/**
	 * Reuses the handle's ID field object, so a person and its handle share one ID definition.
	 */
	public static final Field<String> ID = TestRailPersonHandleSchema.ID;
	/**
	 * The active flag has its own identity is_active and the label Status, with no standard person
	 * mapping.
	 */
	public static final Field<Boolean> ACTIVE = Fields.newBooleanField().identity("is_active").label("Status")
			.readOnly().create();
}
