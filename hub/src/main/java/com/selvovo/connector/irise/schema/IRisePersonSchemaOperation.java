/*
 * Declares the full person schema as six read-only string fields, each mapped to a generic person
 * field. Only user ID and user name are required.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class IRisePersonSchemaOperation extends DefinePersonSchemaOperation {
    /**
     * Here "$UserID" maps to PersonFields.ID, while the handle schema maps "$UserName" to
     * PersonFields.ID, so the two schemas use different source fields for the person ID.
     */
    public static final Field<String> USER_ID = Fields.newStringField().identity("$UserID").label("User ID")
            .mapsTo(PersonFields.ID).required().readOnly().create();
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
            .identity("$UserName").label("User Name").required().readOnly().create();
    /**
     * Display name, first and last name and email are optional, so a person without them still
     * meets the schema.
     */
    public static final Field<String> DISPLAYNAME = Fields.newStringField().identity("$DisplayName").label("Display Name").mapsTo(PersonFields.DISPLAY_NAME).readOnly()
    .create();
    public static final Field<String> FIRSTNAME = Fields.newStringField().identity("$FirstName").label("First Name").mapsTo(PersonFields.FIRST_NAME).readOnly()
    .create();
    public static final Field<String> LASTNAME = Fields.newStringField().identity("$LastName").label("Last Name").mapsTo(PersonFields.LAST_NAME).readOnly()
    .create();
    public static final Field<String> EMAIL = Fields.newStringField().identity("$Email").label("Email").mapsTo(PersonFields.EMAIL).readOnly()
    .create();
}
