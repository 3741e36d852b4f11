/*
 * Defines project and type as the scope fields for artifact schemas. Each is built from the shared
 * field builders once, when the class loads.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFieldBuilders;

public class IRiseArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT = IRiseFieldBuilders.createProject().create();

	public static final Field<ValueWithLabel> TYPE = IRiseFieldBuilders.createType().create();
}
