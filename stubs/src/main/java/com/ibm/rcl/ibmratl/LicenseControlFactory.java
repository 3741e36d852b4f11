/*
 * Stand-in for the FlexLM token licence client library, which no registry serves. It reaches no
 * licence server: every request for a licence is refused.
 */
package com.ibm.rcl.ibmratl;

public final class LicenseControlFactory {

	public static License newLicense(String generalFeature, String key, int tlNoDuplicate, int availableTokens,
			int flags, int[] expiryDays) throws LicenseException {
		throw new LicenseServerUnreachableException(key);
	}

	public static void ignoreRegistrySettings(boolean ignore) {
	}

	public static LicenseControl getLicenseControl(String hostAndPort) throws LicenseException {
		throw new LicenseServerUnreachableException(hostAndPort);
	}

	public static void initializeRCLLogging(String absolutePath) {
	}

	private LicenseControlFactory() {
	}
}
