/*
 * Converts multi-list Innovator fields that name a data source into multi-value value-with-label
 * fields; InnovatorFieldConversion later finds the list by that data source and stores its id.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

import java.util.List;

public class InnovatorMultiListFieldConverter implements InnovatorFieldConverter<List<ValueWithLabel>> {

	@Override
	public boolean canConvert(InnovatorField field) {
		return field.isMultiListType() && field.getDataSource() != null;
	}

	@Override
	public FieldBuilder<List<ValueWithLabel>, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		return managedFields.newMultiValueWithLabelField();
	}

}
