/*
 * Defines the fields offered when creating steps on TestRail test cases by reusing four constants
 * from TestRailTestStepSchema.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;

import java.util.List;

@ConditionalOperation(TestRailIsTestCasePredicate.class)
public class TestRailTestStepCreationSchema extends DefineTestStepCreationSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		// Builds a new mutable list on each call. SHARED_STEP_ID from the step schema is not
		// included.
		return Lists.<Field<?>> newArrayList(TestRailTestStepSchema.ADDITIONAL_INFO, TestRailTestStepSchema.CONTENT,
				TestRailTestStepSchema.EXPECTED_RESULT, TestRailTestStepSchema.REFERENCE);
	}
}
