/*
 * Holds the authentication state key under which the Clarizen session id is stored and read back.
 */
package com.selvovo.connector.clarizen.authentication;

import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

public class ClarizenAuthenticationStateKeys {

	private ClarizenAuthenticationStateKeys() {
		super();
	}

	public static final AuthenticationStateKey<String> SESSION_ID = AuthenticationStateKey
			.createStringKey("clarizen.sessionId");

}
