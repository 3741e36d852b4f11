/*
 * Maps TestRail dropdown case fields to value-with-label schema fields that depend on PROJECT and
 * carry a custom-dropdown marker property. The static check lets other code tell these fields
 * apart from other value-with-label fields.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;

public class TestRailValueWithLabelConverter extends TestRailFieldConverter {

	private static final String DROPDOWN_FIELD_ID = "6";
	/**
	 * A boolean property set on each dropdown field this converter builds; it is the only marker
	 * isCustomValueWithLabelField reads.
	 */
	private static final FieldPropertyKey<Boolean> IS_CUSTOM_DROPDOWN = FieldPropertyKey.booleanProperty("isCustomDropdown");

	/**
	 * TestRail's dropdown field
	 */
	@Override
	protected boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		return DROPDOWN_FIELD_ID.equals(entityField.getTypeId());
	}

	/**
	 * Every field built here gets the marker set to true, so a field created this way always
	 * passes the custom-dropdown check.
	 */
	@Override
	public FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		//@formatter:off
		return Fields.newValueWithLabelField().dependsOn(TestRailTestCaseArtifactSchema.PROJECT)
				.property(IS_CUSTOM_DROPDOWN, true);
		//@formatter:on
	}

	/**
	 * hasProperty is checked first, so a field built elsewhere without the marker returns false
	 * instead of failing in getPropertyChecked.
	 */
	public static boolean isCustomValueWithLabelField(Field<ValueWithLabel> field) {
		return field.hasProperty(IS_CUSTOM_DROPDOWN) && field.getPropertyChecked(IS_CUSTOM_DROPDOWN);
	}
}
