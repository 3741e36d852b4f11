/*
 * Describes a person with read-only fields: the ID from the shared personId() builder, then
 * username, first name, last name, email and display name mapped onto PersonFields, plus the
 * project. Username and both name parts are required; email and display name may be absent.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newStringField;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class QaSymphonyPersonSchema extends DefinePersonSchemaOperation {
	
    public static final Field<String> ID = QaSymphonyFieldBuilders.personId().create();
    
    public static final Field<String> USERNAME = newStringField().mapsTo(PersonFields.USERNAME).readOnly().required().create();
    public static final Field<String> FIRST_NAME = newStringField().mapsTo(PersonFields.FIRST_NAME).readOnly().required().create();
    public static final Field<String> LAST_NAME = newStringField().mapsTo(PersonFields.LAST_NAME).readOnly().required().create();
    public static final Field<String> EMAIL = newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();
    /**
     * FULL_NAME maps onto PersonFields.DISPLAY_NAME, so the constant's name and its target
     * attribute differ.
     */
    public static final Field<String> FULL_NAME = newStringField().mapsTo(PersonFields.DISPLAY_NAME).readOnly().create();

    public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().readOnly().create();
}
