/*
 * Defines the two scope fields that schema operations read: a workspace and an artifact type. TYPE
 * is built from WORKSPACE, so WORKSPACE must stay declared above it, since static fields
 * initialise in textual order.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

public class ToscaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	public static final Field<ValueWithLabel> WORKSPACE = ToscaFieldBuilders.createWorkspace().create();

	public static final Field<ValueWithLabel> TYPE = ToscaFieldBuilders.createType(WORKSPACE).create();
}
