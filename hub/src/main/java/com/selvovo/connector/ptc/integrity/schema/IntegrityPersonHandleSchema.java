/*
 * Declares the person handle schema, which has one field: a required, read-only string ID mapped
 * to the generic person ID.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class IntegrityPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly()
            .create();
}
