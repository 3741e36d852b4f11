/*
 * Declares step fields for creating steps on TestRail test results. All six are built from
 * TestRailStepFieldBuilders without readOnly().
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailTestStepResultsCreationSchema extends DefineTestStepCreationSchemaOperation {
	
	/**
	 * These use the same builders as TestRailTestStepResultsSchema, which marks each of these six
	 * fields read-only. None of them is read-only here.
	 */
	public static final Field<RichText> ACTUAL_RESULT = TestRailStepFieldBuilders.actualResults().create();
	public static final Field<RichText> ADDITIONAL_INFO = TestRailStepFieldBuilders.additionalInfo().create();
	public static final Field<RichText> CONTENT = TestRailStepFieldBuilders.content().create();
	public static final Field<RichText> EXPECTED_RESULT = TestRailStepFieldBuilders.expectedResults().create();
	public static final Field<String> REFERENCE = TestRailStepFieldBuilders.reference().create();
	public static final Field<ValueWithLabel> STATUS = TestRailStepFieldBuilders.testStatus().create();
}
