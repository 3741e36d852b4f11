/*
 * Person schema made of four read-only string fields mapped onto standard person fields, with GUID
 * and display name required and email optional.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ProjectServerPersonSchema extends DefinePersonSchemaOperation {

    public static final Field<String> GUID = Fields.newStringField().mapsTo(PersonFields.ID).label("GUID")
            .required().readOnly().create();
    public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
            .required().readOnly().create();
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
    /**
     * Takes the username slot but is exposed under its own identity and an External ID label.
     */
    public static final Field<String> EXTERNAL_ID = Fields.newStringField().mapsTo(PersonFields.USERNAME)
            .identity("person-external-id").label("External ID").readOnly().create();

}
