/*
 * Declares the single field of a TestRail person handle, a required, read-only string ID mapped to
 * the standard person ID, which TestRailPersonSchema reuses.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class TestRailPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly()
			.create();
}
