/*
 * Maps TestRail case fields whose type ID equals the checkbox code to boolean schema fields. The
 * base class then applies the required flag, identity and label.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailBooleanFieldConverter extends TestRailFieldConverter {

	private static final String CHECKBOX_FIELD_ID = "5";

	/**
	 * TestRail's checkbox field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// Comparing from the constant side makes a null type ID give false instead of throwing.
		return CHECKBOX_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return Fields.newBooleanField();
	}

}
