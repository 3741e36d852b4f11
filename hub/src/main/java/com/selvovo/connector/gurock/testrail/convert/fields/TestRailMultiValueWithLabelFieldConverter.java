/*
 * Maps TestRail multi-select case fields, matched by type ID, to multi-value-with-label schema
 * fields declared as dependent on the test case PROJECT field.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;

public class TestRailMultiValueWithLabelFieldConverter extends TestRailFieldConverter {

	private static final String MULTISELECT_FIELD_ID = "12";

	/**
	 * TestRail's multi-select field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return MULTISELECT_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	public FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// dependsOn ties the field to PROJECT in the schema, so its values are resolved with the
		// project in view.
		return Fields.newMultiValueWithLabelField().dependsOn(TestRailTestCaseArtifactSchema.PROJECT);
	}
}
