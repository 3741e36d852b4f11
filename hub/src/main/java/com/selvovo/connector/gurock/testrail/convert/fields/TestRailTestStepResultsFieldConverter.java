/*
 * Maps TestRail step-results case fields, matched by type ID, to test-steps schema fields that map
 * to the shared TEST_STEP_RESULTS field.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailTestStepResultsFieldConverter extends TestRailFieldConverter {

	private static final String STEPS_FIELD_ID = "11";

	/**
	 * TestRail's step results field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return STEPS_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// It uses the same test-steps builder as the steps converter; only the mapsTo target
		// differs, and that target separates results from step definitions.
		return Fields.newTestStepsField().mapsTo(TestManagementFields.TEST_STEP_RESULTS);
	}
}
