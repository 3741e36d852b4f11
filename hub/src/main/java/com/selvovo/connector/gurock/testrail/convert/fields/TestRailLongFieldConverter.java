/*
 * Maps TestRail integer case fields, matched by type ID, to long schema fields bounded to the
 * 32-bit int range.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;

public class TestRailLongFieldConverter extends TestRailFieldConverter {

	private static final String INTEGER_FIELD_ID = "2";

	/**
	 * TestRail's integer field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return INTEGER_FIELD_ID.equals(entityField.getTypeId());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		// The bounds are widened int limits, so values from -2147483648 to 2147483647 pass and
		// anything beyond fails validation.
		return Fields.newLongField().minValue((long) Integer.MIN_VALUE).maxValue((long) Integer.MAX_VALUE);
	}

}
