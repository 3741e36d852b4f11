package com.selvovo.artifacts.types.testmanagement;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.RichText;

/**
 * Field templates of test steps. Action and expected result come as plain or as rich text.
 */
public final class TestStepFields {

	public static final FieldTemplate<String> ID = newFieldTemplate(TestManagementStandardFields.TEST_STEP_ID,
			"id", "ID");

	/**
	 * ACTION and RICH_TEXT_ACTION share one standard field and differ in value type and id, so a
	 * schema can carry the action in either form.
	 */
	public static final FieldTemplate<String> ACTION = newFieldTemplate(
			TestManagementStandardFields.TEST_STEP_ACTION, "action", "Action");

	public static final FieldTemplate<RichText> RICH_TEXT_ACTION = newFieldTemplate(
			TestManagementStandardFields.TEST_STEP_ACTION, "rich_text_action", "Action");

	/**
	 * The same pairing as for the action: one standard field, plain or rich text.
	 */
	public static final FieldTemplate<String> EXPECTED_RESULT = newFieldTemplate(
			TestManagementStandardFields.TEST_STEP_EXPECTED_RESULT, "expected_result", "Expected Result");

	public static final FieldTemplate<RichText> RICH_TEXT_EXPECTED_RESULT = newFieldTemplate(
			TestManagementStandardFields.TEST_STEP_EXPECTED_RESULT, "rich_text_expected_result", "Expected Result");

	private TestStepFields() {
	}
}
