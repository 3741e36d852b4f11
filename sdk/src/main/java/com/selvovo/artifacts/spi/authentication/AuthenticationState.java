package com.selvovo.artifacts.spi.authentication;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The state left by the last authentication: values stored by name, read with {@link #get(AuthenticationStateKey)}.
 */
public final class AuthenticationState {

	private final Map<AuthenticationStateKey<?>, Object> values;

	public AuthenticationState(Map<AuthenticationStateKey<?>, Object> values) {
		// ImmutableMap.copyOf rejects null keys and values, so a stored value is never null and
		// null from get means no entry.
		this.values = ImmutableMap.copyOf(values);
	}

	public boolean hasStateFor(AuthenticationStateKey<?> key) {
		return values.containsKey(key);
	}

	/**
	 * The stored value, or null when there is none.
	 */
	public <T> @Nullable T get(AuthenticationStateKey<T> key) {
		Object value = values.get(key);
		return value == null ? null : key.cast(value);
	}

	/**
	 * These values together with the other state's, the other's winning where both have one.
	 */
	public AuthenticationState merge(AuthenticationState other) {
		// Keeps this state's order, with keys new in the other added after it. putAll overwrites
		// the shared keys.
		Map<AuthenticationStateKey<?>, Object> merged = new LinkedHashMap<>(values);
		merged.putAll(other.values);
		return new AuthenticationState(merged);
	}
}
