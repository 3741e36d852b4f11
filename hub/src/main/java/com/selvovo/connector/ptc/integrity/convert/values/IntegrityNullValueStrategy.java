package com.selvovo.connector.ptc.integrity.convert.values;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Null value strategy that uses an empty list for multi-valued entity fields and an empty string for model values.
 */
public class IntegrityNullValueStrategy implements NullValueStrategy {

	@Nullable
	public Object toEntityNullValue(Entity entity, Field<?> field) {
		// Multi-valued fields get an empty list rather than null, so readers can iterate without a
		// null check.
		if (field.isMultiValue()) {
			return ImmutableList.of();
		} else {
			return null;
		}
	}

	@Nullable
	public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// Every model value that is null is sent as an empty string, whatever the field or model
		// type.
		return "";
	}
}
