/*
 * Declares the person handle schema as one required, read-only string field, identified as
 * "$UserName", which maps to the generic person ID.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class IRisePersonHandleSchemaOperation extends DefinePersonHandleSchemaOperation {
    public static final Field<String> USERNAME = Fields.newStringField().identity("$UserName")
            .label("User Name").mapsTo(PersonFields.ID).required().readOnly().create();
}
