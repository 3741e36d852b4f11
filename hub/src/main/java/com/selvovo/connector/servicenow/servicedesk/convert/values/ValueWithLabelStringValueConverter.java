/*
 * Converts between a server string and a value-with-label, using the inherited get-or-create
 * helper on read. On write, it checks that the referenced entity exists before returning that
 * entity's ID as the server value.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.Nullable;

class ValueWithLabelStringValueConverter extends AbstractValueWithLabelConverter implements
		ToEntityValueConverter<String, ValueWithLabel>, ToModelValueConverter<ValueWithLabel, String> {

	@Nullable
	@Override
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
		return getOrCreateValueWithLabel(entity, field, value);
	}

	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
		verifyReferencedEntityExists(field, value.getId());
		return value.getId();
	}

}
