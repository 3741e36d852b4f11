package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a value of the repository (type {@code M}) to the value of a field (type {@code E}). Registered with
 * {@link ValueConversionConfiguration#registerConverter(Class)}; chosen by its type arguments.
 */
public interface ToEntityValueConverter<M, E> {

	/**
	 * The result may be null; fromValue arrives typed as M, the repository type this converter was
	 * chosen for.
	 */
	@Nullable
	E toEntityValue(Entity from, Field<E> to, M fromValue);
}
