/*
 * Identifies a person handle by one required, read-only ID field that is read from the Innovator
 * item's "id" property.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class InnovatorPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly()
			.property(InnovatorFieldProperties.FIELD_NAME, "id")
			.create();
}
