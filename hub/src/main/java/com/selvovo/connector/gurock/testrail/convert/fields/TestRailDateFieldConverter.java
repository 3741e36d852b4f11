/*
 * Maps TestRail case fields whose type ID equals the date code to date schema fields. Required,
 * identity and label are added by the base class.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailDateFieldConverter extends TestRailFieldConverter {

	private static final String DATE_FIELD_ID = "8";

	/**
	 * TestRail's date field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// Matches on the type ID alone; the config is not consulted.
		return DATE_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return Fields.newDateField();
	}
}
