/*
 * Defines the person schema as read-only string fields, each mapped onto a generic person
 * attribute: ID, username, first and last name, email and full name.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class JamaPersonSchema extends DefinePersonSchemaOperation {
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).readOnly().create();

    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).readOnly()
            .create();

    public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).readOnly()
            .create();

    public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME).readOnly()
            .create();

    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();

    /**
     * Jama's full name fills the generic display name.
     */
    public static final Field<String> FULL_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).readOnly()
            .create();
}
