/*
 * Defines the three-level scope used to pick an artifact type: a shared space, a workspace that
 * depends on it, and an entity that depends on the workspace. The order of declaration matters,
 * because reordering would pass null to dependsOn: the qualified reference to SHARED_SPACE
 * compiles even before that field is set.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getEntityBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getSharedSpaceBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getWorkspaceBuilder;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class HpNgaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> SHARED_SPACE = getSharedSpaceBuilder().copy().create();

	public static final Field<ValueWithLabel> WORKSPACE = getWorkspaceBuilder()
			.copy()
			.dependsOn(HpNgaArtifactSchemaScope.SHARED_SPACE)
			.create();

	public static final Field<ValueWithLabel> ENTITY = getEntityBuilder()
			.copy()
			.dependsOn(WORKSPACE)
			.create();


}
