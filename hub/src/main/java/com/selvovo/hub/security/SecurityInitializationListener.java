package com.selvovo.hub.security;

/**
 * Listens for when the application's security has been initialized.
 */
public interface SecurityInitializationListener {

	/**
	 * Called once security has been set up.
	 */
	void securityInitialized();

}
