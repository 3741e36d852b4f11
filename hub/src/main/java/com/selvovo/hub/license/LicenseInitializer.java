/*
 * Single no-argument hook whose implementations perform license setup when called.
 */
package com.selvovo.hub.license;

public interface LicenseInitializer {
	public void initialize();
}
