/*
 * Holds the single state key under which the request digest string is stored.
 */
package com.selvovo.connector.microsoft.authentication;

import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

public class SharePointAuthenticationStateKeys {
	public static final AuthenticationStateKey<String> DIGEST_TOKEN_STATE_KEY = AuthenticationStateKey
			.createStringKey("X-RequestDigest");

	private SharePointAuthenticationStateKeys() {
	}
}
