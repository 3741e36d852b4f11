/*
 * Defines the person-handle schema as a required read-only numeric ID and a read-only display
 * name.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class BlueprintPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	/**
	 * Zero is allowed here, unlike the artifact ID, which starts at 1.
	 */
	public static final Field<Long> ID = Fields.newLongField().mapsTo(BlueprintFieldTemplates.PERSON_ID)
			.maxValue((long) Integer.MAX_VALUE).minValue(0L).readOnly().required().create();

	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly().create();
}
