/*
 * Writes a selected option to the model as an ID-value field holding the option's ID parsed as a
 * long.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyIdValueField;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyOptionConverter
		implements ToModelValueConverter<ValueWithLabel, QaSymphonyIdValueField> {

	@Override
	@Nullable
	public QaSymphonyIdValueField toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
		// Long.valueOf throws NumberFormatException if the ID is not a decimal number; "12"
		// becomes 12L.
		return new QaSymphonyIdValueField(Long.valueOf(value.getId()));
	}

}
