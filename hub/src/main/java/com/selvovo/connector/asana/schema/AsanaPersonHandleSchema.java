/*
 * Declares the Asana person-handle schema as one required, read-only string field, gid, mapped to
 * the generic person ID.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class AsanaPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> GID = Fields
			.newStringField()
			.identity("gid")
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();
}
