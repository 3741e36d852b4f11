/*
 * Immutable pair of an access token string and its expiry time. The package-private constructor
 * means only code in this package, here the converter, can create one.
 */
package com.selvovo.connector.blueprint.authentication;

import java.time.ZonedDateTime;

public class BlueprintToken {

	private final String token;
	private final ZonedDateTime expiry;

	BlueprintToken(String tokenString, ZonedDateTime expiry) {
		this.token = tokenString;
		this.expiry = expiry;
	}

	public String getTokenString() {
		return token;
	}

	public ZonedDateTime getExpiry() {
		return expiry;
	}
}
