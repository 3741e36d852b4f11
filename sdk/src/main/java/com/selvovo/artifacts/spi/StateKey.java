package com.selvovo.artifacts.spi;

import java.util.Objects;

/**
 * Names one value of a stored state, with its type. Shared by the state keys of the SPI
 * ({@code AuthenticationStateKey}, {@code RepositoryStateKey}, {@code ArtifactSchemaScopeStateKey}); keys are equal
 * when they are of the same concrete key class and have the same id.
 */
public abstract class StateKey<T> {

	private final String id;

	private final Class<?> type;

	protected StateKey(String id, Class<?> type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * Casts a stored value to the type of this key; the key classes expose this only to their own state class.
	 */
	@SuppressWarnings("unchecked")
	protected final T castValue(Object value) {
		// Class.cast passes null through as null and throws ClassCastException for a value not of
		// the key's type.
		return (T) type.cast(value);
	}

	@Override
	public final boolean equals(Object obj) {
		// The exact runtime class is compared, so keys of two different key classes never match
		// even with equal ids; the value type is not compared.
		return obj != null && obj.getClass() == getClass() && id.equals(((StateKey<?>) obj).id);
	}

	@Override
	public final int hashCode() {
		// Hashes the id only, which stays consistent with equals because equal keys share the id.
		return Objects.hash(id);
	}

	@Override
	public final String toString() {
		return id;
	}
}
