package com.selvovo.artifacts.spi.state;

import java.util.List;
import java.util.Objects;

/**
 * Names one value of the state kept for an artifact schema scope, with its type.
 */
public final class ArtifactSchemaScopeStateKey<T> {

	private final String id;

	private final Class<?> type;

	private ArtifactSchemaScopeStateKey(String id, Class<?> type) {
		this.id = id;
		this.type = type;
	}

	public static <T> ArtifactSchemaScopeStateKey<T> createKey(String id, Class<T> type) {
		return new ArtifactSchemaScopeStateKey<>(id, type);
	}

	public static ArtifactSchemaScopeStateKey<String> createStringKey(String id) {
		return createKey(id, String.class);
	}

	public static ArtifactSchemaScopeStateKey<Boolean> createBooleanKey(String id) {
		return createKey(id, Boolean.class);
	}

	public static ArtifactSchemaScopeStateKey<Long> createLongKey(String id) {
		return createKey(id, Long.class);
	}

	public static <E> ArtifactSchemaScopeStateKey<List<E>> createListKey(String id, Class<E> elementType) {
		return new ArtifactSchemaScopeStateKey<>(id, List.class);
	}

	public String getId() {
		return id;
	}

	@SuppressWarnings("unchecked")
	T cast(Object value) {
		return (T) type.cast(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ArtifactSchemaScopeStateKey && id.equals(((ArtifactSchemaScopeStateKey<?>) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
