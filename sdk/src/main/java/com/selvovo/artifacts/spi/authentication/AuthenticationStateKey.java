package com.selvovo.artifacts.spi.authentication;

import java.util.List;
import java.util.Objects;

/**
 * Names one value of the state an authentication leaves for later calls, with its type.
 */
public final class AuthenticationStateKey<T> {

	private final String id;

	private final Class<?> type;

	private AuthenticationStateKey(String id, Class<?> type) {
		this.id = id;
		this.type = type;
	}

	public static <T> AuthenticationStateKey<T> createKey(String id, Class<T> type) {
		return new AuthenticationStateKey<>(id, type);
	}

	public static AuthenticationStateKey<String> createStringKey(String id) {
		return createKey(id, String.class);
	}

	public static AuthenticationStateKey<Boolean> createBooleanKey(String id) {
		return createKey(id, Boolean.class);
	}

	public static AuthenticationStateKey<Long> createLongKey(String id) {
		return createKey(id, Long.class);
	}

	public static <E> AuthenticationStateKey<List<E>> createListKey(String id, Class<E> elementType) {
		return new AuthenticationStateKey<>(id, List.class);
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
		return obj instanceof AuthenticationStateKey && id.equals(((AuthenticationStateKey<?>) obj).id);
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
