/*
 * Defines the person handle schema, whose only field is a required, read-only string with identity
 * "Id" mapped to PersonFields.ID.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SalesforcePersonHandleSchemaOperation extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.identity("Id")
			.required()
			.readOnly()
			.create();

}
