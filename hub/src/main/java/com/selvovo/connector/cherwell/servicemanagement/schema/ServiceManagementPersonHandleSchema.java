/*
 * Declares the one field that identifies a person: a required, read-only record ID mapped to the
 * standard person ID.
 */
package com.selvovo.connector.cherwell.servicemanagement.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ServiceManagementPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> RECORD_ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly().create();

}
