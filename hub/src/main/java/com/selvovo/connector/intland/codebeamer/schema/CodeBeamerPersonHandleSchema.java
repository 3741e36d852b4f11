/*
 * Declares the person handle schema as a single string ID field, mapped to the generic person ID
 * and marked both required and read only.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Defines the {@code PersonHandle} schema.
 * <p>
 */
public class CodeBeamerPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    public static final Field<String> ID = Fields.newStringField() //
            .mapsTo(PersonFields.ID) //
            .readOnly() //
            .required() //
            .create();

}
