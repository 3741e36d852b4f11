/*
 * Declares the step fields of a test case under the test-case condition. It uses the same builders
 * as the log schema but without readOnly, so only the id stays read-only.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;

@ConditionalOperation(UiPathIsTestCaseType.class)
public class UiPathTestStepSchema extends DefineTestStepSchemaOperation {

	public static final Field<String> CLIPBOARD_DATA = UiPathTestStepFieldBuilders.clipboardData().create();

	public static final Field<String> DESCRIPTION = UiPathTestStepFieldBuilders.description().create();

	public static final Field<String> EXPECTED_RESULT = UiPathTestStepFieldBuilders.expectedResult().create();

	/**
	 * Required and read-only through its builder, so editing a step never changes its id.
	 */
	public static final Field<String> ID = UiPathTestStepFieldBuilders.id().create();

}
