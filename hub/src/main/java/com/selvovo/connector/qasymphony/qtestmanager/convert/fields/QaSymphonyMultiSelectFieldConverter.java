/*
 * Turns any ArrayNumber field into a multi-value field of labelled options that depends on the
 * read-only type field. An optional field that has an option flagged as default is marked volatile
 * when empty.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;

public class QaSymphonyMultiSelectFieldConverter extends QaSymphonyFieldConverter {

	@Override
	protected boolean canConvert(QaSymphonyField field) {
		return "ArrayNumber".equals(field.getType());
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId) {
		ValueWithLabelCollectionFieldBuilder fieldBuilder = Fields.newMultiValueWithLabelField();
		// Both conditions must hold: a required field stays non-volatile even when one of its
		// options is a default.
		if (hasDefaultOption(field) && !field.isRequired()) {
			fieldBuilder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
		return fieldBuilder.dependsOn(QaSymphonyFieldBuilders.readOnlyType().create());
	}

	private boolean hasDefaultOption(QaSymphonyField field) {
		// True as soon as one option is a default; an empty option list gives false.
		return field.getAllowedValues().stream().filter(QaSymphonyOption::isDefault).findAny().isPresent();
	}
}
