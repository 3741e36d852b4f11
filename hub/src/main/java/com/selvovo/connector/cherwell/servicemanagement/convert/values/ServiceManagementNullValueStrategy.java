/*
 * Null values become empty text for string fields and null everywhere else.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Defines ways to handle null values for ServiceManagementConnector.
 */
public class ServiceManagementNullValueStrategy implements NullValueStrategy {

	@Nullable
	public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// A null String field is written as "" rather than null, while a null Date stays null.
		return String.class.equals(field.getType()) ? "" : null;
	}

	@Nullable
	public Object toEntityNullValue(Entity entity, Field<?> field) {
		return null;
	}

}
