/*
 * Supplies null replacements: entities get null, and models get 0L for Long, an empty string for
 * String, and null for every other type.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerNullValueStrategy implements NullValueStrategy {
	public @Nullable
	Object toEntityNullValue(Entity entity, Field<?> field) {
		return null;
	}

	public @Nullable
	Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		if (modelType.equals(Long.class)) {
			return 0L;
		} else if (modelType.equals(String.class)) {
			return "";
		}
		return null;
	}
}
