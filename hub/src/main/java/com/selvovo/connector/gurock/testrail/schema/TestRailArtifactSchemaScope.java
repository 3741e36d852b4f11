/*
 * Declares the two attributes that scope a TestRail schema, the artifact type and the project,
 * each required and flagged synthetic by its builder.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TestRailArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().create();

	/**
	 * TestRailCustomFieldsRetriever reads this attribute's ID to pick each custom field's
	 * per-project configuration.
	 */
	public static final Field<ValueWithLabel> PROJECT = TestRailFieldBuilders.project().create();
}
