/*
 * Defines the single scoping field, PROJECT, which unlike the schema's PROJECT is created without
 * read-only.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Scoping fields for Microsoft Project Server issues.
 */
public class ProjectServerArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders.project().create();

}
