package com.selvovo.artifacts.spi.state;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The state of an artifact schema scope, as its state operation stored it: values stored by name, read with {@link #get(ArtifactSchemaScopeStateKey)}.
 */
public final class ArtifactSchemaScopeState {

	private final Map<ArtifactSchemaScopeStateKey<?>, Object> values;

	public ArtifactSchemaScopeState(Map<ArtifactSchemaScopeStateKey<?>, Object> values) {
		// Guava's copy rejects null keys and values, and later changes to the given map do not
		// show here.
		this.values = ImmutableMap.copyOf(values);
	}

	public boolean hasStateFor(ArtifactSchemaScopeStateKey<?> key) {
		return values.containsKey(key);
	}

	/**
	 * The stored value, or null when there is none.
	 */
	public <T> @Nullable T get(ArtifactSchemaScopeStateKey<T> key) {
		// Since no nulls are stored, null here only means the key has no value.
		Object value = values.get(key);
		return value == null ? null : key.cast(value);
	}
}
