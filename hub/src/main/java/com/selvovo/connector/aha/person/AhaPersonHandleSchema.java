/*
 * Declares the person handle schema: one required, read-only string field "id", labelled "ID",
 * that maps onto the standard person ID.
 */
package com.selvovo.connector.aha.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class AhaPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("id").label("ID")
			.readOnly().required().create();
}
