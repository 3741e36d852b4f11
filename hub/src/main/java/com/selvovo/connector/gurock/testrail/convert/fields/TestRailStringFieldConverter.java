/*
 * Maps TestRail string fields, and text areas whose format is "plain", to string schema fields.
 * Only the text-area case allows line breaks, so one converter covers both single-line and
 * multi-line text.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailStringFieldConverter extends TestRailFieldConverter {

	private static final String STRING_FIELD_ID = "1";

	/**
	 * TestRail's string field and text areas (plain format)
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// A text area is accepted only with the exact format "plain"; its markdown variant belongs
		// to the rich-text converter.
		return isStringField(entityField) || isPlainTextField(entityField, config);
	}

	private boolean isStringField(TestRailCaseField entityField) {
		return STRING_FIELD_ID.equals(entityField.getTypeId());
	}

	private boolean isPlainTextField(TestRailCaseField entityField, @Nullable TestRailCaseFieldConfig config) {
		if (TEXT_FIELD_ID.equals(entityField.getTypeId())) {
			return config == null ? false : "plain".equals(getFormat(config));
		}
		return false;
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// The plain-format check is repeated here to tell multi-line text areas from single-line
		// strings, since both pass canConvert.
		if (isPlainTextField(entityField, config)) {
			return Fields.newStringField().withLineBreaks();
		}
		return Fields.newStringField();
	}
}
