/*
 * Declares the step fields of a test-case log, applied under the test-case-log condition. Text
 * fields reuse the shared step builders and are made read-only here. Id, tester comment and error
 * flag use their builders as they are, and those builders already mark them read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;

@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathTestStepLogSchema extends DefineTestStepSchemaOperation {

	public static final Field<String> CLIPBOARD_DATA = UiPathTestStepFieldBuilders.clipboardData().readOnly().create();

	public static final Field<String> DESCRIPTION = UiPathTestStepFieldBuilders.description().readOnly().create();

	public static final Field<String> EXPECTED_RESULT = UiPathTestStepFieldBuilders.expectedResult().readOnly()
			.create();

	public static final Field<String> ID = UiPathTestStepFieldBuilders.id().create();

	/**
	 * The step result comes from the general UiPath builders rather than the step builders and
	 * holds a value with label.
	 */
	public static final Field<ValueWithLabel> RESULT = UiPathFieldBuilders.result().readOnly().create();

	public static final Field<String> TESTER_COMMENT = UiPathTestStepFieldBuilders.testerComment().create();

	public static final Field<Boolean> HAS_ERROR = UiPathTestStepFieldBuilders.hasError().create();

}
