package com.selvovo.artifacts.spi.conversion;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts values of the repository into the fields of one entity being built.
 */
public class ToEntityValueConversion extends ToModelValueConversion {

	/**
	 * @param entity
	 *            the entity whose values are read, and set when it is mutable
	 */
	ToEntityValueConversion(Conversions conversions, Entity entity) {
		super(conversions, entity);
	}

	/**
	 * A value of the repository; {@link ToEntityValue#applyTo} converts it and sets it on a field.
	 */
	public ToEntityValue convert(@Nullable Object value) {
		// Reading is inherited and works for any entity; setting needs a MutableEntity, so this
		// fails before a value is built rather than at applyTo.
		if (!(entity instanceof MutableEntity)) {
			throw new IllegalStateException("Values cannot be set on " + entity.getClass().getSimpleName());
		}
		return new ToEntityValue(conversions, (MutableEntity) entity, value, null);
	}
}
