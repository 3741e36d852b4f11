/*
 * Reads the boolean held by an Integrity type value.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueBooleanConverter implements ToEntityValueConverter<IntegrityTypeValue, Boolean> {

	@Nullable
	@Override
	public Boolean toEntityValue(Entity entity, Field<Boolean> field, IntegrityTypeValue value) {
		// The result comes only from the value; the entity and field arguments are unused.
		return value.getBooleanValue();
	}
}
