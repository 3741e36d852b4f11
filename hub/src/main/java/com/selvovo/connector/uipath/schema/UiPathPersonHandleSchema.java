/*
 * Defines the person handle schema with a single id field, taken from the shared person id builder
 * and marked both required and read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class UiPathPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    public static final Field<String> ID = UiPathPersonFieldBuilders.id().required().readOnly().create();

}
