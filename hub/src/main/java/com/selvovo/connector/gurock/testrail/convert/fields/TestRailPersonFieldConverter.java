/*
 * Maps TestRail user case fields, matched by type ID, to person-handle schema fields, with no
 * extra settings.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailPersonFieldConverter extends TestRailFieldConverter {

	private static final String USER_FIELD_ID = "7";

	/**
	 * TestRail's user field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// The config is not consulted, so format or options never change the result.
		return USER_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return Fields.newPersonHandleField();
	}
}
