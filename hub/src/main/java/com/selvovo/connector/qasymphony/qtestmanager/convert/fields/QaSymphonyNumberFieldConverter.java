/*
 * Turns a Number field that has no allowed values into a double field limited to the range 0.0 up
 * to a fixed maximum. The field named RunOrderTestRun is excluded.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;

import java.util.List;

public class QaSymphonyNumberFieldConverter extends QaSymphonyFieldConverter {

	/**
	 * Equals 9,999,999.9 and is passed as the maximum value in createFieldBuilder.
	 */
	private static final double QASYMPHONY_MAX_NUMBER_VALUE = 9.9999999E06;

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		List<QaSymphonyOption> allowedValues = field.getAllowedValues();
		// Number fields with options are rejected here; the person and single-select converters
		// test for Number fields with options.
		return "Number".equals(field.getType()) && allowedValues.isEmpty() && !isHiddenField(field);
	}

	private boolean isHiddenField(QaSymphonyField field) {
		String originalName = field.getOriginalName();
		return "RunOrderTestRun".equals(originalName);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		return Fields.newDoubleField().minValue(0.0).maxValue(QASYMPHONY_MAX_NUMBER_VALUE);
	}
}
