/*
 * Declares the step fields for TestRail test results. Each of the six constants is built read-only
 * from TestRailStepFieldBuilders.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailTestStepResultsSchema extends DefineTestStepSchemaOperation {

	/**
	 * ACTUAL_RESULT and STATUS are the two fields absent from the test-case step schema,
	 * TestRailTestStepSchema. The other four use the same builders as that schema.
	 */
	public static final Field<RichText> ACTUAL_RESULT = TestRailStepFieldBuilders.actualResults().readOnly().create();
	public static final Field<RichText> ADDITIONAL_INFO = TestRailStepFieldBuilders.additionalInfo().readOnly()
			.create();
	public static final Field<RichText> CONTENT = TestRailStepFieldBuilders.content().readOnly().create();
	public static final Field<RichText> EXPECTED_RESULT = TestRailStepFieldBuilders.expectedResults().readOnly()
			.create();
	public static final Field<String> REFERENCE = TestRailStepFieldBuilders.reference().readOnly().create();
	public static final Field<ValueWithLabel> STATUS = TestRailStepFieldBuilders.testStatus().readOnly().create();

}
