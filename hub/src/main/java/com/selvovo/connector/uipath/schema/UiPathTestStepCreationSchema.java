/*
 * Defines the editable step fields for creating a test step (clipboard data, description and
 * expected result), each built from the shared step builders without a read-only flag.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;

public class UiPathTestStepCreationSchema extends DefineTestStepCreationSchemaOperation {

	public static final Field<String> CLIPBOARD_DATA = UiPathTestStepFieldBuilders.clipboardData().create();

	public static final Field<String> DESCRIPTION = UiPathTestStepFieldBuilders.description().create();

	public static final Field<String> EXPECTED_RESULT = UiPathTestStepFieldBuilders.expectedResult().create();

}
