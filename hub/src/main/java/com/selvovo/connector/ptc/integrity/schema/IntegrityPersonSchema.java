/*
 * Declares the fields of a full person record: ID, display name, email and user name. Each is a
 * read-only string mapped to the matching generic person field.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class IntegrityPersonSchema extends DefinePersonSchemaOperation {

    /**
     * Unlike the handle schema's ID, this ID is not marked required.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).readOnly().create();
    public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
            .readOnly().create();
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).readOnly()
            .create();

}
