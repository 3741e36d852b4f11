/*
 * Maps TestRail text-area case fields whose configured format is "markdown" to rich-text fields
 * tagged with a plain-text Markdown media type. Text areas with other formats are left to other
 * converters.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailRichTextFieldConverter extends TestRailFieldConverter {

	/**
	 * Plain text marked as the Markdown markup language; it is public so other code can recognise
	 * or produce this media type.
	 */
	public static final MediaType RICH_TEXT_MARKDOWN = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN,
			"Markdown");

	/**
	 * TestRail's text areas (markdown format)
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return isMarkdownTextField(entityField, config);
	}

	private boolean isMarkdownTextField(TestRailCaseField entityField, @Nullable TestRailCaseFieldConfig config) {
		if (TEXT_FIELD_ID.equals(entityField.getTypeId())) {
			// The match is exact and case-sensitive: "markdown" passes, while "Markdown" or a
			// missing format gives false.
			return config == null ? false : "markdown".equals(getFormat(config));
		}
		return false;
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return Fields.newRichTextField().mediaType(RICH_TEXT_MARKDOWN);
	}
}
