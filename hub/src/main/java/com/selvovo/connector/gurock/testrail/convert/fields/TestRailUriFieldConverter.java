/*
 * Maps TestRail URL case fields, matched by type ID, to URI schema fields with no extra settings.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailUriFieldConverter extends TestRailFieldConverter {

	private static final String URL_FIELD_ID = "4";

	/**
	 * TestRail's url field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// Only the type ID decides; the config and its format are ignored.
		return URL_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return Fields.newUriField();
	}
}
