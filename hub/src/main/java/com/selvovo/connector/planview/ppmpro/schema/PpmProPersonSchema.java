package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Defines the {@link PersonAttribute} schema for use in setting a person's attributes.
 */
public class PpmProPersonSchema extends DefinePersonSchemaOperation {

    /**
     * The id of this person.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).identity("1164").required()
            .readOnly().create();

    /**
     * The display name of a person
     */
    public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
            .identity("1136").required().readOnly().create();

    /**
     * The email of this person
     */
    public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("1115")
            .readOnly().create();

    /**
     * The first name of this person
     */
    public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME)
            .identity("1103").required().readOnly().create();

    /**
     * The last name of this person
     */
    public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME)
            .identity("1104").required().readOnly().create();

    /**
     * The username of this person
     */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
            .identity("2303").readOnly().create();

    /**
     * The work phone number of this person
     */
    public static final Field<String> WORK_PHONE = Fields.newStringField().label("Phone (work)").identity("1138")
            .readOnly().create();
    /**
     * The mobile phone number of this person
     */
    public static final Field<String> MOBILE_PHONE = Fields.newStringField().label("Phone (mobile)").identity("1139")
            .readOnly().create();
}
