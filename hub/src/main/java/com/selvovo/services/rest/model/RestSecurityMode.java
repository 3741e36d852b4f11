/*
 * Immutable secure flag carried with a master password and an optional original master password.
 */
package com.selvovo.services.rest.model;

public class RestSecurityMode {
	private final boolean isSecure;
	private final String originalMasterPassword;
	private final String masterPassword;

	public RestSecurityMode(boolean isSecure, String masterPassword) {
		// The two-argument form leaves originalMasterPassword null. Neither password is checked
		// for null in either constructor.
		this(isSecure, null, masterPassword);
	}

	public RestSecurityMode(boolean isSecure, String originalMasterPassword, String masterPassword) {
		this.isSecure = isSecure;
		this.originalMasterPassword = originalMasterPassword;
		this.masterPassword = masterPassword;
	}

	public String getOriginalMasterPassword() {
		return originalMasterPassword;
	}

	public String getMasterPassword() {
		return masterPassword;
	}

	public boolean isSecure() {
		return isSecure;
	}
}
