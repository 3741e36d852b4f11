package com.selvovo.artifacts.spi.authentication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authenticates with the repository before the connector's operations run, and keeps what later calls need (such as
 * a session token) with {@link #addAuthenticationState(AuthenticationStateKey, Object)}. Runs again when an operation
 * reports that the authentication expired.
 */
public abstract class AuthenticationOperation {

	private final Map<AuthenticationStateKey<?>, Object> state = new LinkedHashMap<>();

	protected abstract void authenticate();

	protected <T> void addAuthenticationState(AuthenticationStateKey<T> key, T value) {
		state.put(key, value);
	}

	/**
	 * Called by the runtime.
	 */
	public AuthenticationState execute() {
		// Cleared first, so a run after an expiry answers only what this authentication stores.
		state.clear();
		authenticate();
		// The state copies the map, so the next clear leaves states already returned unchanged.
		return new AuthenticationState(state);
	}
}
