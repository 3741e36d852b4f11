/*
 * Exposes the static LicenseControlFactory calls as instance methods of a Spring bean, so other
 * classes can get the license library through injection. Each method passes its arguments through
 * unchanged and returns or throws whatever the factory does, including its checked
 * LicenseException.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.ibm.rcl.ibmratl.License;
import com.ibm.rcl.ibmratl.LicenseControl;
import com.ibm.rcl.ibmratl.LicenseControlFactory;
import com.ibm.rcl.ibmratl.LicenseException;

import org.springframework.stereotype.Component;

@Component
public class LicenseControlFactoryWrapper {

	public License newLicense(String generalFeature, String key, int tlNoDuplicate, int availableTokens, int flags,
			int[] expiryDays) throws LicenseException {
		return LicenseControlFactory.newLicense(generalFeature, key, tlNoDuplicate, availableTokens, flags, expiryDays);
	}

	public void ignoreRegistrySettings(boolean ignore) throws LicenseException {
		LicenseControlFactory.ignoreRegistrySettings(ignore);
	}

	/**
	 * The host and port arrive as one string and are handed to the factory as they are.
	 */
	public LicenseControl getLicenseControl(String hostAndPort) throws LicenseException {
		return LicenseControlFactory.getLicenseControl(hostAndPort);
	}

	public void initializeRCLLogging(String absolutePath) throws LicenseException {
		LicenseControlFactory.initializeRCLLogging(absolutePath);
	}

}
