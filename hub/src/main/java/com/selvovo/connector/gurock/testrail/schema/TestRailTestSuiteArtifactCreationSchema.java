/*
 * Declares fields for creating TestRail test suites: name and description are editable, while
 * project and type are read-only.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestSuitePredicate;

@ConditionalOperation(TestRailIsTestSuitePredicate.class)
public class TestRailTestSuiteArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	public static final Field<RichText> DESCRIPTION = TestRailFieldBuilders.description().create();

	public static final Field<String> NAME = TestRailFieldBuilders.name().create();

	/**
	 * Uses the same builders and read-only flag as the PROJECT and TYPE constants in
	 * TestRailTestSuiteArtifactSchema.
	 */
	public static final Field<ValueWithLabel> PROJECT = TestRailFieldBuilders.project().readOnly().create();

	public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().readOnly().create();

}
