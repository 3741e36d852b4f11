/*
 * Defines the fixed schema fields for Jama test steps and for a test case's list of steps. Action,
 * expected result and notes each come in a plain-string and a rich-text variant. Both variants of
 * a pair carry the same remote JSON name under PROPERTY_JSON_NAME, so they differ only in value
 * type, identity and media type. isTestStepField lets callers tell whether a field is one of these
 * six per-step fields.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.TestStepsFieldBuilder;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;

import java.util.List;

public class JamaTestStepFields {
	/**
	 * A property key for specifying the remote JSON name of a field.
	 */
	public static FieldPropertyKey<String> PROPERTY_JSON_NAME = FieldPropertyKey.stringProperty("jsonName");
	/**
	 * Shares the JSON name "action" with ACTION_RICH_TEXT; JamaTestStepSchemaRetriever returns
	 * only one of the two for a given item type.
	 */
	public static final Field<String> ACTION = Fields.newStringField().mapsTo(TestStepFields.ACTION).label("Action").identity("$action").property(PROPERTY_JSON_NAME, "action").create();
	public static final Field<RichText> ACTION_RICH_TEXT = Fields.newRichTextField().mapsTo(TestStepFields.RICH_TEXT_ACTION)
		.mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML).identity("$action_rich_text").property(PROPERTY_JSON_NAME, "action").label("Action").create();
	public static final Field<String> EXPECTED_RESULT = Fields.newStringField().mapsTo(TestStepFields.EXPECTED_RESULT).label("Expected Result").identity("$expected_result").property(PROPERTY_JSON_NAME, "expectedResult").create();
	public static final Field<RichText> EXPECTED_RESULT_RICH_TEXT = Fields.newRichTextField().mapsTo(TestStepFields.RICH_TEXT_EXPECTED_RESULT)
		.mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML).identity("$expected_result_rich_text").property(PROPERTY_JSON_NAME, "expectedResult").label("Expected Result").create();
	/**
	 * Unlike action and expected result, notes are not mapped to a common test-step field, and
	 * both notes variants are marked optional and writable.
	 */
	public static final Field<String> NOTES = Fields.newStringField().label("Notes").identity("$notes").property(PROPERTY_JSON_NAME, "notes").optional().writable().create();
	public static final Field<RichText> NOTES_RICH_TEXT = Fields.newRichTextField().label("Notes").identity("$notes_rich_text")
		.mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML).property(PROPERTY_JSON_NAME, "notes").optional().writable().create();
	/**
	 * List-valued field read from the remote "testCaseSteps" property; JamaRestSchemaRetriever
	 * adds it to the artifact schema only for item types whose category is a test case.
	 */
	public static final Field<List<TestStep>> TEST_STEP = Fields.newTestStepsField().identity("test-steps").label("Steps").property(PROPERTY_JSON_NAME, "testCaseSteps").mapsTo(TestManagementFields.TEST_STEPS).create();

	/**
	 * Matches by equals against the six per-step fields only, so TEST_STEP itself returns false.
	 */
	public static boolean isTestStepField(Field<?> field) {
		return field.equals(ACTION) || field.equals(ACTION_RICH_TEXT)
				|| field.equals(EXPECTED_RESULT) || field.equals(EXPECTED_RESULT_RICH_TEXT) 
				|| field.equals(NOTES) || field.equals(NOTES_RICH_TEXT);
	}


}
