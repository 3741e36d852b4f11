/*
 * Defines the person handle schema fields as a person id plus shared space and workspace fields,
 * all built from HpNgaFieldBuilders. Workspace depends on shared space, so their declaration order
 * matters.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class HpNgaPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<Long> ID = HpNgaFieldBuilders.getPersonIdBuilder() //
			.create();

	/**
	 * required() repeats what getSharedSpaceBuilder already sets, and readOnly() is added on the
	 * copy.
	 */
	public static final Field<ValueWithLabel> SHARED_SPACE = HpNgaFieldBuilders.getSharedSpaceBuilder() //
			.copy() //
			.required() //
			.readOnly() //
			.create();

	public static final Field<ValueWithLabel> WORKSPACE = HpNgaFieldBuilders.getWorkspaceBuilder() //
			.copy() //
			.dependsOn(SHARED_SPACE) //
			.required() //
			.readOnly() //
			.create();
}
