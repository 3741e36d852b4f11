/*
 * Mutable pair of initialized and secure flags. Both are set by the constructor and can be changed
 * later by setters, and nothing ties one flag to the other.
 */
package com.selvovo.services.rest.model;

public class RestSecurityState {

	private boolean initialized;
	private boolean secure;

	public RestSecurityState(boolean isInitialized, boolean isSecure) {
		this.initialized = isInitialized;
		this.secure = isSecure;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

}
