package com.selvovo.artifacts.spi.state;

import com.selvovo.artifacts.spi.StateKey;

import java.util.List;

/**
 * Names one value of the state kept for an artifact schema scope, with its type.
 */
public final class ArtifactSchemaScopeStateKey<T> extends StateKey<T> {

	/**
	 * Private, so keys are made only through the factory methods below.
	 */
	private ArtifactSchemaScopeStateKey(String id, Class<?> type) {
		super(id, type);
	}

	public static <T> ArtifactSchemaScopeStateKey<T> createKey(String id, Class<T> type) {
		return new ArtifactSchemaScopeStateKey<>(id, type);
	}

	public static ArtifactSchemaScopeStateKey<String> createStringKey(String id) {
		return createKey(id, String.class);
	}

	public static <E> ArtifactSchemaScopeStateKey<List<E>> createListKey(String id, Class<E> elementType) {
		return new ArtifactSchemaScopeStateKey<>(id, List.class);
	}

	/**
	 * Package-private: only the scope state uses it, to type a stored value when it is read.
	 */
	T cast(Object value) {
		return castValue(value);
	}
}
