package com.selvovo.artifacts.spi.repository;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The state of a repository, as its state operation stored it: values stored by name, read with {@link #get(RepositoryStateKey)}.
 */
public final class RepositoryState {

	/**
	 * Wrapped in an immutable copy, so later changes to the caller's map are not seen.
	 */
	private final Map<RepositoryStateKey<?>, Object> values;

	public RepositoryState(Map<RepositoryStateKey<?>, Object> values) {
		// Guava's copy rejects null keys and values, so a stored value is never null.
		this.values = ImmutableMap.copyOf(values);
	}

	public boolean hasStateFor(RepositoryStateKey<?> key) {
		return values.containsKey(key);
	}

	/**
	 * The stored value, or null when there is none.
	 */
	public <T> @Nullable T get(RepositoryStateKey<T> key) {
		Object value = values.get(key);
		// Null means the key has no value, since null values cannot be stored.
		return value == null ? null : key.cast(value);
	}
}
