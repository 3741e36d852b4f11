/*
 * Declares the full person schema as read-only string fields, each mapped to a standard person
 * field under LeanKit's own identity. It repeats the handle schema's ID and full name and adds
 * first name, last name, email and username; only ID is required.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class LeanKitPersonSchema extends DefinePersonSchemaOperation {
    public static final Field<String> ID =
            Fields.newStringField().mapsTo(PersonFields.ID).identity("id").required().readOnly()
                    .create();

    public static final Field<String> FULL_NAME =
            Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).identity("fullName")
                    .readOnly()
                    .create();

    public static final Field<String> FIRST_NAME =
            Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).identity("firstName").readOnly()
                    .create();

    public static final Field<String> LAST_NAME =
            Fields.newStringField().mapsTo(PersonFields.LAST_NAME).identity("lastName").readOnly()
                    .create();

    /**
     * The LeanKit identity is emailAddress rather than email, although it maps to the standard
     * EMAIL field.
     */
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL)
            .identity("emailAddress").readOnly().create();

    public static final Field<String> USER_NAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
            .identity("username").readOnly().create();

}
