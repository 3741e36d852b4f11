/*
 * Maps TestRail steps case fields, matched by type ID, to test-steps schema fields that map to the
 * shared TEST_STEPS field.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailTestStepsFieldConverter extends TestRailFieldConverter {

	private static final String STEPS_FIELD_ID = "10";

	/**
	 * TestRail's steps field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return STEPS_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// mapsTo links this field to the generic test-steps definition rather than to step
		// results.
		return Fields.newTestStepsField().mapsTo(TestManagementFields.TEST_STEPS);
	}

}
