/*
 * Converts integer Innovator fields into long fields limited to the 32-bit int range, from
 * -2147483648 to 2147483647.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

public class InnovatorLongFieldConverter implements InnovatorFieldConverter<Long> {

	@Override
	public boolean canConvert(InnovatorField field) {
		return field.isDataType("integer");
	}

	@Override
	public FieldBuilder<Long, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
		LongFieldBuilder fieldBuilder = managedFields.newLongField();
		// The casts widen the int bounds to the builder's long value type.
		fieldBuilder.maxValue((long) Integer.MAX_VALUE);
		fieldBuilder.minValue((long) Integer.MIN_VALUE);
		return fieldBuilder;

	}

}
