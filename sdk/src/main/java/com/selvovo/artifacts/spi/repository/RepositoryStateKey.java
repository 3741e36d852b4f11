package com.selvovo.artifacts.spi.repository;

import com.selvovo.artifacts.spi.StateKey;

import java.util.List;

/**
 * Names one value of the state kept for a repository, with its type.
 */
public final class RepositoryStateKey<T> extends StateKey<T> {

	/**
	 * Private, so keys are only made by the factories below, which tie each id to its value type.
	 */
	private RepositoryStateKey(String id, Class<?> type) {
		super(id, type);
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

	/**
	 * Package-private so only RepositoryState casts stored values back to the key's type.
	 */
	T cast(Object value) {
		return castValue(value);
	}
}
