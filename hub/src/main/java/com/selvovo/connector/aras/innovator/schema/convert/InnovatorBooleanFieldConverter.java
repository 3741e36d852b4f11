/*
 * Turns Innovator fields whose data type is boolean into plain boolean fields; this converter adds
 * no constraints, leaving identity, label and flags to InnovatorFieldConversion.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

public class InnovatorBooleanFieldConverter implements InnovatorFieldConverter<Boolean> {

	@Override
	public boolean canConvert(InnovatorField field) {
		return field.isDataType("boolean");
	}

	@Override
	public FieldBuilder<Boolean, DefaultFieldBuilder<Boolean>> createFieldBuilder(InnovatorField field,
			ManagedFields managedFields) {
		return managedFields.newBooleanField();
	}

}
