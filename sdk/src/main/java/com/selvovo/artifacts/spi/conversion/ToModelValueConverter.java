package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts the value of a field (type {@code E}) to a value of the repository (type {@code M}). Registered with
 * {@link ValueConversionConfiguration#registerConverter(Class)}; chosen by its type arguments.
 */
public interface ToModelValueConverter<E, M> {

	/**
	 * May return null; value arrives typed as E, the field type this converter was chosen for.
	 */
	@Nullable
	M toModelValue(Entity from, Field<E> field, E value);
}
