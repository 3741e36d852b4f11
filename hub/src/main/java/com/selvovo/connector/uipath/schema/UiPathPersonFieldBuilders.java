/*
 * Static factories that each start a string field, map it to a PersonFields constant and give it a
 * fixed identity string. UiPathPersonSchema and UiPathPersonHandleSchema chain readOnly(),
 * required() and create() onto these results to declare their own fields.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

public class UiPathPersonFieldBuilders {

    public static final StringFieldBuilder displayName() {
        return Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).identity("displayName");
    }

    public static final StringFieldBuilder email() {
        return Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("email");
    }

    public static final StringFieldBuilder firstName() {
        return Fields.newStringField().mapsTo(PersonFields.FIRST_NAME).identity("firstName");
    }

    /**
     * The handle schema makes this id field both required and read-only, while the person schema
     * only makes it read-only.
     */
    public static final StringFieldBuilder id() {
        return Fields.newStringField().mapsTo(PersonFields.ID).identity("id");
    }

    public static final StringFieldBuilder lastName() {
        return Fields.newStringField().mapsTo(PersonFields.LAST_NAME).identity("lastName");
    }

    public static final StringFieldBuilder userName() {
        return Fields.newStringField().mapsTo(PersonFields.USERNAME).identity("userName");
    }

}
