/*
 * Declares step fields for TestRail test cases: four editable fields from
 * TestRailStepFieldBuilders plus one read-only shared step id.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;

@ConditionalOperation(TestRailIsTestCasePredicate.class)
public class TestRailTestStepSchema extends DefineTestStepSchemaOperation {

	/**
	 * These four are the constants that TestRailTestStepCreationSchema returns as its creation
	 * fields.
	 */
	public static final Field<RichText> ADDITIONAL_INFO = TestRailStepFieldBuilders.additionalInfo().create();

	public static final Field<RichText> CONTENT = TestRailStepFieldBuilders.content().create();
	public static final Field<RichText> EXPECTED_RESULT = TestRailStepFieldBuilders.expectedResults().create();
	public static final Field<String> REFERENCE = TestRailStepFieldBuilders.reference().create();
	/**
	 * Built directly from Fields with identity shared_step_id. It is read-only and is left out of
	 * the creation schema's list.
	 */
	public static final Field<String> SHARED_STEP_ID = Fields.newStringField().label("Shared Step ID")
			.identity("shared_step_id").readOnly().create();

}
