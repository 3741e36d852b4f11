/*
 * Declares the only field that identifies a Clarizen person handle: the user's external ID.
 */
package com.selvovo.connector.clarizen.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ClarizenPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	/**
	 * It is required and read-only and maps to the generic person ID. Its identity is the
	 * attribute name read from query results when handles are built.
	 */
	public static final Field<String> EXTERNAL_ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("ExternalID")
			.label("External ID").readOnly().required().create();

}
