/*
 * Stand-in for the FlexLM token licence client library, which no registry serves. It reaches no
 * licence server: every request for a licence is refused.
 */
package com.ibm.rcl.ibmratl;

public class LicenseServerUnreachableException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseServerUnreachableException(String hostAndPort) {
		super("License server " + hostAndPort + " cannot be reached", "No license server is available");
	}
}
