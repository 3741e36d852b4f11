/*
 * Declares the person schema as read-only string fields. ID is the only one marked required, and
 * every field except TITLE maps onto a generic person field.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Defines the {@code Person} schema.
 * <p>
 */
public class CodeBeamerPersonSchema extends DefinePersonSchemaOperation {

    /**
     * Unlike the other fields here, this one is marked required as well as read only.
     */
    public static final Field<String> ID = Fields.newStringField() //
            .mapsTo(PersonFields.ID) //
            .required() //
            .readOnly() //
            .create();

    public static final Field<String> USERNAME = Fields.newStringField() //
            .mapsTo(PersonFields.USERNAME) //
            .readOnly() //
            .create();

    public static final Field<String> DISPLAY_NAME = Fields.newStringField() //
            .mapsTo(PersonFields.DISPLAY_NAME) //
            .readOnly() //
            .create();

    /**
     * Unlike its neighbours, TITLE maps to no generic person field; it is labelled and identified
     * directly by the string "title".
     */
    public static final Field<String> TITLE = Fields.newStringField() //
            .label("title") //
            .identity("title") //
            .readOnly() //
            .create();

    public static final Field<String> FIRST_NAME = Fields.newStringField() //
            .mapsTo(PersonFields.FIRST_NAME) //
            .readOnly() //
            .create();

    public static final Field<String> LAST_NAME = Fields.newStringField() //
            .mapsTo(PersonFields.LAST_NAME) //
            .readOnly() //
            .create();

    public static final Field<String> EMAIL = Fields.newStringField() //
            .mapsTo(PersonFields.EMAIL) //
            .readOnly() //
            .create();

}
