/*
 * Stand-in for the FlexLM token licence client library, which no registry serves. It reaches no
 * licence server: every request for a licence is refused.
 */
package com.ibm.rcl.ibmratl;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String licenseError;

	public LicenseException(String message, String licenseError) {
		super(message);
		this.licenseError = licenseError;
	}

	public String getLicenseError() {
		return licenseError;
	}
}
