package com.selvovo.artifacts.spi.authentication;

import com.selvovo.artifacts.spi.StateKey;

/**
 * Names one value of the state an authentication leaves for later calls, with its type.
 */
public final class AuthenticationStateKey<T> extends StateKey<T> {

	/**
	 * Private, so keys come only from the factory methods, whose Class<T> ties the value type to
	 * T.
	 */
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

	/**
	 * Package-private: AuthenticationState uses it to give values their key's type.
	 */
	T cast(Object value) {
		return castValue(value);
	}
}
