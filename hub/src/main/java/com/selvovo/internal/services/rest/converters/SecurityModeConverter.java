/*
 * Turns a RestSecurityMode into a SecurityMode after checking that the password matches the secure
 * flag. Secure modes must carry a non-empty master password, and insecure modes must carry none.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Strings;
import com.selvovo.hub.security.SecurityMode;
import com.selvovo.services.rest.model.RestSecurityMode;
import com.selvovo.services.rest.model.WebServicePreconditions;

/**
 * 
 * Validates RestSecurityModes and converts them to the service model.
 * 
 */
public class SecurityModeConverter {

	/**
	 * For example, isSecure=true with password "" fails validation, while isSecure=false with a
	 * null password passes and yields the insecure mode.
	 */
	public SecurityMode toSecurityMode(RestSecurityMode securityMode) throws IllegalStateException {
		WebServicePreconditions.validateNotNull(securityMode, "Security configuration required");
		validateConfiguration(securityMode);
		String masterPassword = securityMode.getMasterPassword();
		return securityMode.isSecure() ? SecurityMode.createWithMasterPassword(masterPassword)
				: SecurityMode.createInsecure();
	}

	private void validateConfiguration(RestSecurityMode securityMode) {
		if (securityMode.isSecure()) {
			WebServicePreconditions.validateNotNullOrEmpty(securityMode.getMasterPassword(),
					"Security configuration must have a master password when isSecure=true.");
		} else {
			// Strings.isNullOrEmpty treats "" like null, so isSecure=false with an empty password
			// is accepted.
			WebServicePreconditions.validate(Strings.isNullOrEmpty(securityMode.getMasterPassword()),
					"Security configuration must not have a master password when isSecure=false.");
		}
	}

}
