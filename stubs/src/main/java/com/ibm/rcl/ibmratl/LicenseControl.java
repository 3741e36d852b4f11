/*
 * Stand-in for the FlexLM token licence client library, which no registry serves. It reaches no
 * licence server: every request for a licence is refused.
 */
package com.ibm.rcl.ibmratl;

public interface LicenseControl {

	boolean getLicenseAvailability(String featureName, int tokens) throws IllegalAccessException, LicenseException;

	String getErrorString();
}
