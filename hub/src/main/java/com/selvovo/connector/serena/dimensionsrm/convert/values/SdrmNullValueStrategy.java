package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@code SdrmNullValueStrategy} handles Serena (null) values.
 * 
 */
public class SdrmNullValueStrategy implements NullValueStrategy {

	@Override
	public @Nullable Object toEntityNullValue(Entity entity, Field<?> field) {
		// Multi-valued fields get an empty list so callers never see null collections.
		if (field.isMultiValue()) {
			return ImmutableList.of();
		}
		return null;
	}

	@Override
	public @Nullable Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// apparently there is no concept of null Strings, so send back empty strings.
		return "";
	}

}
