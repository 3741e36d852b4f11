package com.selvovo.artifacts.spi.authentication;

import com.selvovo.artifacts.spi.StateKey;

import java.util.List;

/**
 * Names one value of the state an authentication leaves for later calls, with its type.
 */
public final class AuthenticationStateKey<T> extends StateKey<T> {

	private AuthenticationStateKey(String id, Class<?> type) {
		super(id, type);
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

	T cast(Object value) {
		return castValue(value);
	}
}
