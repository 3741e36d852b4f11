/*
 * Declares the person schema with the same ID and title fields as the person handle schema, both
 * from SharePointFieldBuilders. It adds a read-only login name and a read-only email.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class SharePointPersonSchema extends DefinePersonSchemaOperation {

    public static final Field<Long> ID = SharePointFieldBuilders.userId().create();
    public static final Field<String> TITLE = SharePointFieldBuilders.userTitle().create();

    /**
     * Unlike the ID, the login name and the email are not required.
     */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
            .identity("LoginName").label("Login Name").readOnly().create();
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("Email")
            .readOnly().create();
}
