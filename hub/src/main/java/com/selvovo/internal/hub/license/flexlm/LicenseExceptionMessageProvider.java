package com.selvovo.internal.hub.license.flexlm;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.ibm.rcl.ibmratl.LicenseException;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Builds an error message from an exception, adding the license error details when it is a license exception.
 */
@Component
class LicenseExceptionMessageProvider {

	/**
	 * Only a LicenseException gets its license error appended; null or empty parts are dropped, so
	 * the result may be just one part, an empty string, or (for non-license exceptions) null.
	 */
	public String getErrorMessageFromPossibleLicenseException(Exception e) {
		String message = e.getMessage();

		if (e instanceof LicenseException) {
			// Example: message "Checkout failed" with license error "No such feature" gives
			// "Checkout failed - No such feature".
			message = Stream.of(e.getMessage(), ((LicenseException) e).getLicenseError())
					.filter(Predicates.not(Strings::isNullOrEmpty)).collect(Collectors.joining(" - "));
		}
		return message;
	}
}
