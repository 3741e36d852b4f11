/*
 * Defines the scope fields of an artifact schema, a workspace and a resource type. Both come from
 * the task field builders and, unlike the handle's resource type, are not marked read-only here.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class AsanaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> WORKSPACE = AsanaTaskFields.workspace().create();
	public static final Field<ValueWithLabel> RESOURCE_TYPE = AsanaTaskFields.resourceType().create();

}
