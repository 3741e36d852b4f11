/*
 * Declares the fields that identify an existing UiPath artifact: project, type and ID. Each is
 * built from the shared UiPath builders and marked required and read-only. It is the creation
 * schema's pair of fields plus the ID.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class UiPathArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().required().readOnly().create();

    public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().required().readOnly().create();

    public static final Field<String> ID = UiPathFieldBuilders.id().required().readOnly().create();
}
