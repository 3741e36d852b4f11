package com.selvovo.artifacts.spi.conversion;

import com.google.common.reflect.TypeToken;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A value of a field on its way to the repository; {@link #to(Class)} names the repository type.
 */
public class ToModelValue {

	private final Conversions conversions;

	private final Entity entity;

	private final Field<?> field;

	private final @Nullable Object value;

	ToModelValue(Conversions conversions, Entity entity, Field<?> field, @Nullable Object value) {
		this.conversions = conversions;
		this.entity = entity;
		this.field = field;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T to(Class<T> type) {
		// Unchecked cast: the result is only as right as the converter chosen for the type, and a
		// mismatch surfaces at the caller.
		return (T) conversions.toModelValue(entity, field, value, TypeToken.of(type));
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable List<T> toListOf(Class<T> elementType) {
		// The full List<elementType> is requested, not List, so the choice can depend on the
		// element type.
		return (List<T>) conversions.toModelValue(entity, field, value, Conversions.listOf(TypeToken.of(elementType)));
	}

	@SuppressWarnings("unchecked")
	public <K, V> @Nullable Map<K, V> toMapOf(Class<K> keyType, Class<V> valueType) {
		// Uses the same map token as the entity direction, so map types are named alike both ways.
		return (Map<K, V>) conversions.toModelValue(entity, field, value,
				ToEntityValue.mapOf(keyType, valueType));
	}
}
