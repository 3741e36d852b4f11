package com.selvovo.artifacts.spi.repository;

import java.util.List;
import java.util.Objects;

/**
 * Names one value of the state kept for a repository, with its type.
 */
public final class RepositoryStateKey<T> {

	private final String id;

	private final Class<?> type;

	private RepositoryStateKey(String id, Class<?> type) {
		this.id = id;
		this.type = type;
	}

	public static <T> RepositoryStateKey<T> createKey(String id, Class<T> type) {
		return new RepositoryStateKey<>(id, type);
	}

	public static RepositoryStateKey<String> createStringKey(String id) {
		return createKey(id, String.class);
	}

	public static RepositoryStateKey<Boolean> createBooleanKey(String id) {
		return createKey(id, Boolean.class);
	}

	public static RepositoryStateKey<Long> createLongKey(String id) {
		return createKey(id, Long.class);
	}

	public static <E> RepositoryStateKey<List<E>> createListKey(String id, Class<E> elementType) {
		return new RepositoryStateKey<>(id, List.class);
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
		return obj instanceof RepositoryStateKey && id.equals(((RepositoryStateKey<?>) obj).id);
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
