/*
 * Base type that tells whether the application runs secured. The insecure mode is an anonymous
 * subclass that answers false, and the master-password mode is an EncryptedSecurityMode.
 */
package com.selvovo.hub.security;

import com.selvovo.internal.hub.security.EncryptedSecurityMode;

public abstract class SecurityMode {

	public static SecurityMode createInsecure() {
		return new SecurityMode() {
			@Override
			public boolean isSecure() {
				return false;
			}
		};
	}

	public static SecurityMode createWithMasterPassword(String masterPassword) {
		return new EncryptedSecurityMode(masterPassword);
	}

	protected SecurityMode() {
	}

	public abstract boolean isSecure();
}
