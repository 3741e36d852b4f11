/*
 * Declares the older handle schema used during migration, with just a type and an id field, both
 * built from the shared TestRail builders and locked read-only.
 */
package com.selvovo.connector.gurock.testrail.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;

/**
 * Legacy artifact handle schema used when migrating artifact handles.
 */

public class TestRailLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * The handle's artifact type as a value with label, readable but not writable through this
	 * schema.
	 */
	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().readOnly().create();
	
	public static final Field<String> ID = TestRailFieldBuilders.id().readOnly()
			.create();

}
