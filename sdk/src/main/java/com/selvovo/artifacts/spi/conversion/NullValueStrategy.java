package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Decides what a missing value becomes, in either direction.
 */
public interface NullValueStrategy {

	/**
	 * What a field receives in place of a missing repository value; this may itself be null.
	 */
	@Nullable
	Object toEntityNullValue(Entity entity, Field<?> field);

	@Nullable
	Object toModelNullValue(Entity entity, Field<?> field, Type modelType);
}
