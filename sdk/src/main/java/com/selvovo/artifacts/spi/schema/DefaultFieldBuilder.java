package com.selvovo.artifacts.spi.schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds fields of types that need no specific constraints, such as booleans and person handles.
 */
public class DefaultFieldBuilder<T> extends FieldBuilder<T, DefaultFieldBuilder<T>> {

	DefaultFieldBuilder(Class<T> type) {
		super(type, null, false);
	}

	/**
	 * Used for list fields and, when copying, to keep whether the field has options.
	 */
	DefaultFieldBuilder(Class<T> type, @Nullable Class<?> componentType, boolean hasOptions) {
		super(type, componentType, hasOptions);
	}
}
