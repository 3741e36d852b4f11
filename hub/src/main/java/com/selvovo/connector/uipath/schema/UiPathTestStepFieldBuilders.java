/*
 * Supplies the step field builders shared by the step schemas. Each call starts a new builder from
 * Fields, so a schema can add readOnly or other settings before create without changing what other
 * schemas get.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;

public class UiPathTestStepFieldBuilders {

	public static final StringFieldBuilder clipboardData() {
		return Fields.newStringField().identity("clipboardData").label("Clipboard Data").withLineBreaks().maxLength(255);
	}

	/**
	 * Maps to the generic test-step action field and allows up to 5000 characters, against 255 for
	 * clipboard data and expected result.
	 */
	public static final StringFieldBuilder description() {
		return Fields.newStringField().identity("description").label("Description")
				.mapsTo(TestStepFields.ACTION).withLineBreaks().maxLength(5000);
	}

	public static final StringFieldBuilder expectedResult() {
		return Fields.newStringField().mapsTo(TestStepFields.EXPECTED_RESULT).identity("expectedResult").withLineBreaks()
				.maxLength(255);
	}

	/**
	 * The id has no identity or label, is already required and read-only, and sets the
	 * CONVERT_SEPARATELY property to true.
	 */
	public static final StringFieldBuilder id() {
		return Fields.newStringField().mapsTo(TestStepFields.ID).required().readOnly()
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	/**
	 * The identity is "comment", not "testerComment", and the builder is already read-only.
	 */
	public static final StringFieldBuilder testerComment() {
		return Fields.newStringField().identity("comment").label("Tester Comment").withLineBreaks().readOnly();
	}

	public static final DefaultFieldBuilder<Boolean> hasError() {
		return Fields.newBooleanField().identity("hasError").label("Has Error").readOnly();
	}

}
