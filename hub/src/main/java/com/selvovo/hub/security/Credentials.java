/*
 * Wraps one non-null password in an immutable holder. The private constructor makes the static
 * factory the only way to build one.
 */
package com.selvovo.hub.security;

import static com.google.common.base.Preconditions.checkNotNull;

public class Credentials {

	public static Credentials createCredentials(String password) {
		return new Credentials(password);
	}

	private final String password;

	public String getPassword() {
		return password;
	}

	private Credentials(String password) {
		this.password = checkNotNull(password, "Must provide a password");
	}

}
