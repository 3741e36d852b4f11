package com.selvovo.artifacts.authentication.spi;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.authentication.AuthenticationState;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authenticates with a repository using an authenticator's settings, before the connector's operations run, and
 * keeps what later requests need with {@link #addAuthenticationState(AuthenticationStateKey, Object)}. Failures are
 * reported by throwing, such as {@code AuthenticationFailedException}.
 */
public abstract class PerformAuthentication {

	/**
	 * Keeps states in insertion order. Adding a key again keeps its first position but takes the
	 * new value.
	 */
	private final Map<AuthenticationStateKey<?>, Object> state = new LinkedHashMap<>();

	protected abstract void authenticate(ArtifactRepository repository);

	protected <T> void addAuthenticationState(AuthenticationStateKey<T> key, T value) {
		state.put(key, value);
	}

	/**
	 * Called by the runtime.
	 */
	public AuthenticationState execute(ArtifactRepository repository) {
		// Cleared first so state from an earlier run of this instance does not carry into the
		// result.
		state.clear();
		authenticate(repository);
		return new AuthenticationState(state);
	}
}
