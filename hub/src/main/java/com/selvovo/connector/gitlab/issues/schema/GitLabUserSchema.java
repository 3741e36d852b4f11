/*
 * Declares the GitLab user schema fields: four string fields mapped to PersonFields entries, plus
 * a state field. All of them are read-only, and only ID is required.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class GitLabUserSchema extends DefinePersonSchemaOperation {

    public static final Field<String> EMAIL = Fields.newStringField() //
            .mapsTo(PersonFields.EMAIL)//
            .identity("email") //
            .label("Email") //
            .readOnly() //
            .create();

    /**
     * GitLabUserHandleSchema.ID refers to this same object, so any change here also applies to the
     * handle schema.
     */
    public static final Field<String> ID = Fields.newStringField() //
            .mapsTo(PersonFields.ID)//
            .identity("id") //
            .label("ID") //
            .required() //
            .readOnly() //
            .create();

    public static final Field<String> NAME = Fields.newStringField() //
            .mapsTo(PersonFields.DISPLAY_NAME)//
            .identity("name") //
            .label("Name") //
            .readOnly() //
            .create();

    /**
     * This is the only field here with no PersonFields mapping. Its identity, state, is also used
     * by GitLabFields.STATE, in a separate schema.
     */
    public static final Field<ValueWithLabel> PERSON_STATE = Fields.newValueWithLabelField() //
            .identity("state") //
            .label("Person State") //
            .readOnly() //
            .create();

    public static final Field<String> USERNAME = Fields.newStringField() //
            .mapsTo(PersonFields.USERNAME)//
            .identity("username") //
            .label("Username") //
            .readOnly() //
            .create();

}
