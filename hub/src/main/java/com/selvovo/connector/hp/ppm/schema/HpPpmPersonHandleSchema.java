/*
 * Declares the schema for a person handle, which holds a single field.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * The schema for a PersonHandle.
 * 
 */
public class HpPpmPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    /**
     * The handle's identifier maps to the standard person ID and is both read-only and required.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID)
            .readOnly().required().create();
}
