/*
 * Declares the fields of a person, each mapped onto a standard person field and each read-only, so
 * none can be written back.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * The schema for a Person.
 * 
 */
public class HpPpmPersonSchema extends DefinePersonSchemaOperation {

    /**
     * Unlike the ID in the person handle schema, this ID is not marked required, and neither is
     * the display name below.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID)
            .readOnly().create();

    public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
            .readOnly().create();

    /**
     * The username, first name and last name are the only fields of a person marked required.
     */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).readOnly()
    		.required().create();

    public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).readOnly()
            .required().create();

    public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME).readOnly()
            .required().create();

    /**
     * Email is optional and read-only, like the ID and display name.
     */
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
}
