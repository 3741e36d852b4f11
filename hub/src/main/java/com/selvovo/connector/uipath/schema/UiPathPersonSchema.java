/*
 * Defines the person schema from all six shared person field builders and makes every field
 * read-only. Unlike the handle schema, no field here is marked required.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;

public class UiPathPersonSchema extends DefinePersonSchemaOperation {

    public static final Field<String> DISPLAY_NAME = UiPathPersonFieldBuilders.displayName().readOnly().create();
    public static final Field<String> EMAIL = UiPathPersonFieldBuilders.email().readOnly().create();
    public static final Field<String> FIRST_NAME = UiPathPersonFieldBuilders.firstName().readOnly().create();
    /**
     * Has the same mapping and identity as UiPathPersonHandleSchema.ID and differs only in lacking
     * the required flag.
     */
    public static final Field<String> ID = UiPathPersonFieldBuilders.id().readOnly().create();
    public static final Field<String> LAST_NAME = UiPathPersonFieldBuilders.lastName().readOnly().create();
    public static final Field<String> USERNAME = UiPathPersonFieldBuilders.userName().readOnly().create();

}
