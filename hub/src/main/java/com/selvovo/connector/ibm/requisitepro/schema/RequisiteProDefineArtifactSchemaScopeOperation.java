/*
 * Defines the project and type fields that set a schema scope. TYPE is built from PROJECT, so
 * PROJECT must be initialised first, and static declaration order ensures this.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldBuilders;

public class RequisiteProDefineArtifactSchemaScopeOperation extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().create();
	public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).create();

}
