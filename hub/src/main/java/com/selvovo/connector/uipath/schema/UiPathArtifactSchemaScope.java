/*
 * Declares the schema scope fields for UiPath artifacts: project and type. Both are required but,
 * unlike in the handle and creation schemas, not read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class UiPathArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().required().create();

    public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().required().create();
}
