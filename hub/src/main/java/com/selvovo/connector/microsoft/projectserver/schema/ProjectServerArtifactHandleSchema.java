/*
 * Declares the fields that identify an existing artifact: the read-only project choice and the
 * artifact id, both built from the shared field builders.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ProjectServerArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    // PROJECT
    public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders.project().readOnly().create();

    // ID
    public static final Field<String> ID = ProjectServerFieldBuilders.id().create();
}
