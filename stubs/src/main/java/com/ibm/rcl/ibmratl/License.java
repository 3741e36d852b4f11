/*
 * Stand-in for the FlexLM token licence client library, which no registry serves. It reaches no
 * licence server: every request for a licence is refused.
 */
package com.ibm.rcl.ibmratl;

public interface License {

	void Out_Name() throws LicenseException;

	void In_Name() throws LicenseException;

	void SetNoLicenseWizard();
}
