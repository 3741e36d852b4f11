/*
 * Chooses the per-step field set for an item type. It fetches the type from the itemtypes
 * endpoint, then returns the rich-text action, expected result and notes fields if the type has a
 * STEPS field with RICHTEXT text type. Otherwise it returns the plain-string trio.
 */
package com.selvovo.connector.jama.schema.rest;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.jama.model.rest.JamaItemTypeResponse;
import com.selvovo.connector.jama.model.rest.JamaRestItemTypeField;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class JamaTestStepSchemaRetriever {

	private static final String FIELD_NAME_STEPS = "STEPS";
	private static final String FIELD_TYPE_RICH_TEXT = "RICHTEXT";

	public List<Field<?>> getJamaTestStepField(ArtifactSchemaScope scope, RestClient client) {
		String url = "{#base}/itemtypes/{#$type}";
		// The URL template is resolved by the client against the given scope.
		JamaItemTypeResponse jamaRestItemType = client.createGet(url, scope).execute(JamaItemTypeResponse.class).getPayload();
		//check the type of the test step if it's rich text type 
		if (isTestStepRichTextType(jamaRestItemType)) {
			return Arrays.asList(JamaTestStepFields.ACTION_RICH_TEXT, JamaTestStepFields.EXPECTED_RESULT_RICH_TEXT, JamaTestStepFields.NOTES_RICH_TEXT);
		} else {
			return Arrays.asList(JamaTestStepFields.ACTION, JamaTestStepFields.EXPECTED_RESULT, JamaTestStepFields.NOTES);
		}
	}

	/**
	 * Throws NullPointerException when the response has no data. The first field whose type is
	 * STEPS and whose text type is RICHTEXT, both compared case-insensitively, makes it return
	 * true; no such field gives false.
	 */
	private boolean isTestStepRichTextType(JamaItemTypeResponse input) {
		List<JamaRestItemTypeField> fields = Objects.requireNonNull(input.getData()).getFields();

		for (JamaRestItemTypeField jamaField : fields) {
			if (FIELD_NAME_STEPS.equalsIgnoreCase(jamaField.getFieldType()) && FIELD_TYPE_RICH_TEXT.equalsIgnoreCase(jamaField.getTextType()))
                            return true;
		}
		return false;
    }



}
