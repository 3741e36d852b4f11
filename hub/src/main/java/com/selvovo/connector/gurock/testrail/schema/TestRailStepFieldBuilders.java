/*
 * Static factories for test step fields, each returning an unfinished builder so callers can add
 * flags such as readOnly or required before calling create. The rich text builders share the
 * markdown media type from TestRailRichTextFieldConverter. Only content and expected map onto the
 * generic TestStepFields action and expected result, while actual and additional_info carry no
 * mapping.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.gurock.testrail.convert.fields.TestRailRichTextFieldConverter;

public class TestRailStepFieldBuilders {

	public static RichTextFieldBuilder actualResults() {
		return Fields.newRichTextField().mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN)
				.label("Actual Result").identity("actual");
	}

	public static RichTextFieldBuilder additionalInfo() {
		return Fields.newRichTextField().mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN)
				.label("Additional Information").identity("additional_info");
	}

	public static RichTextFieldBuilder content() {
		return Fields.newRichTextField().mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN)
				.mapsTo(TestStepFields.RICH_TEXT_ACTION).label("Step Description").identity("content");
	}

	public static RichTextFieldBuilder expectedResults() {
		return Fields.newRichTextField().mediaType(TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN)
				.mapsTo(TestStepFields.RICH_TEXT_EXPECTED_RESULT).label("Expected Result").identity("expected");
	}

	/**
	 * A plain string field, not rich text, stored under identity refs.
	 */
	public static StringFieldBuilder reference() {
		return Fields.newStringField().label("Reference").identity("refs");
	}

	/**
	 * Delegates to the shared builder so step and test status fields are configured the same way.
	 */
	public static ValueWithLabelFieldBuilder testStatus() {
		return TestRailFieldBuilders.testStatus();
	}

}
