package com.selvovo.artifacts.spi.authentication;

/**
 * Gives operations the state left by the last authentication of their repository.
 */
public interface AuthenticationStateProvider {

	boolean hasAuthenticationState();

	/**
	 * The state of the last authentication. hasAuthenticationState tells whether there is one.
	 */
	AuthenticationState get();
}
