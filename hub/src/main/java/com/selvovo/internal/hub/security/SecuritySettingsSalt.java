package com.selvovo.internal.hub.security;

import java.security.SecureRandom;

/**
 * Makes the random salts that {@link com.selvovo.hub.security.settings.SecuritySettings} and the
 * password encryptors use: always 8 bytes, from a {@link SecureRandom}.
 */
final class SecuritySettingsSalt {

	static final int SALT_LENGTH = 8;

	/**
	 * One generator is shared by every caller; each call below still gets its own new array.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private SecuritySettingsSalt() {
		// static helpers only
	}

	/**
	 * Returns a fresh array each time, so the caller owns it and may keep or change it freely.
	 */
	static byte[] generateSalt() {
		byte[] salt = new byte[SALT_LENGTH];
		RANDOM.nextBytes(salt);
		return salt;
	}
}
