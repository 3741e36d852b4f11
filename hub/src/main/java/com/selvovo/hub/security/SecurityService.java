/*
 * Contract for the security lifecycle: configure or reconfigure a SecurityMode, initialize or
 * uninitialize with one, and query the resulting configured, initialized and secure state.
 */
package com.selvovo.hub.security;

import com.selvovo.artifacts.exceptions.ValidationException;

public interface SecurityService {

	void initialize(SecurityMode securityMode) throws ValidationException, IllegalStateException;

	void initializeWithSecurityModeReset(SecurityMode securityMode);

	boolean isInitialized();

	void uninitialize() throws IllegalStateException;

	void configure(SecurityMode securityMode);

	void reconfigure(SecurityMode previousSecurityMode, SecurityMode newSecurityMode);

	boolean isConfigured();

	boolean isSecure();

}
