/*
 * Supplies the values used for null: null on the entity side, and null on the model side except
 * for Long.
 */
package com.selvovo.connector.zendesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskNullValueStrategy implements NullValueStrategy {

	@Override
	@Nullable
	public Object toEntityNullValue(Entity entity, Field<?> field) {
		return null;
	}

	@Override
	@Nullable
	public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// A Long model value becomes 0 instead of null.
		if (modelType == Long.class) {
			return Long.valueOf(0l);
		}
		// All other types may be null.
		return null;
	}

}
