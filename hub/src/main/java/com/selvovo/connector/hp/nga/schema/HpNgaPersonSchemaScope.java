/*
 * Declares the person search scope as a required shared space followed by a required workspace
 * that depends on it; unlike the copies in the person schema, neither field is read-only.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class HpNgaPersonSchemaScope  extends DefinePersonSearchScopeSchemaOperation {
	public static final Field<ValueWithLabel> SHARED_SPACE = HpNgaFieldBuilders.getSharedSpaceBuilder().copy()
			.required().create();
	public static final Field<ValueWithLabel> WORKSPACE = HpNgaFieldBuilders.getWorkspaceBuilder().copy()
			.dependsOn(SHARED_SPACE).required().create();
}
