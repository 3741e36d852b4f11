package com.selvovo.artifacts.rest;

import java.util.List;

/**
 * Supplies the HTTP authentication schemes to try, in order of preference (e.g. "NTLM", "Basic"); an empty list
 * keeps the client's default order.
 */
public interface AuthenticationPreferencesProvider {

	/**
	 * This must not return null, because the factory copies the list. An empty list with NTLM
	 * enabled gives NTLM, then Basic.
	 */
	List<String> provideAuthenticationPreferences();
}
