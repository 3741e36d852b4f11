/*
 * Builds a FlexLMTokenLicense from system properties and the stored license server settings.
 * createFlexLMTokenLicense resolves user, product and feature names, configures RCL logging in the
 * workspace and opens a LicenseControl for port@host. It then probes how many tokens both features
 * offer and requests a license for that count. The license key is made from the user, the current
 * time, the local host name and the product. The nested TokenAvailability finds each count by
 * stepping through probes whose increment halves each time.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.ibm.rcl.ibmratl.License;
import com.ibm.rcl.ibmratl.LicenseControl;
import com.ibm.rcl.ibmratl.LicenseException;
import com.selvovo.hub.HubConstants;
import com.selvovo.hub.license.flexlm.LicenseServerSettings;
import com.selvovo.hub.license.flexlm.LicenseServerSettingsService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FlexLMTokenLicenseFactory {
	/**
	 * Duplicate-mode codes for newLicense; getNewLicense passes TL_NO_DUPLICATE.
	 */
	public static final int TL_NO_DUPLICATE = 0;
	public static final int TL_UHD_DUPLICATE = 1;
	public static final int TL_V_DUPLICATE = 2;
	public static final int TL_UHDV_DUPLICATE = 3;
	public static final int TL_UH_DUPLICATE = 4;

	/**
	 * Probe step and first probed count for TokenAvailability; with both at 10, the first query
	 * asks whether 10 tokens are available.
	 */
	private static final int LICENSE_QUERY_INCREMENT = 10;
	private static final int DEFAULT_STARTING_LICENSE_COUNT = 10;
	public static final String DEFAULT_USER = "TasktopSync";
	public static final String DEFAULT_PRODUCT = "RLIA-Tasktop";
	public static final String DEFAULT_GENERAL_FEATURE = "RLIA-Tasktop";
	/**
	 * The WMU feature only caps the token count; the license itself is requested for the general
	 * feature.
	 */
	private static final String DEFAULT_WMU_FEATURE = "RLIATasktop-WMU";
	/**
	 * System property overrides; each one falls back to the matching DEFAULT_ constant when it is
	 * unset.
	 */
	public static final SystemPropertyKey<String> USER = SystemPropertyKey.stringProperty("flexlm.user");
	public static final SystemPropertyKey<String> PRODUCT = SystemPropertyKey.stringProperty("flexlm.product");
	public static final SystemPropertyKey<String> GENRERAL_FEATURE = SystemPropertyKey
			.stringProperty("flexlm.general.feature");
	private static final SystemPropertyKey<String> WMU_FEATURE = SystemPropertyKey.stringProperty("flexlm.wmu.feature");

	private final Logger logger = LoggerFactory.getLogger(FlexLMTokenLicenseFactory.class);
	private final SystemProperties systemProperties;
	private final LicenseServerSettingsService licenseServerSettingsService;
	private final LicenseControlFactoryWrapper licenseControlFactoryWrapper;
	private final FlexLMLoggingConfigurator flexLMLoggingConfigurator;

	private static final String ELLIPSES = "...";

	public FlexLMTokenLicense createFlexLMTokenLicense() throws IllegalAccessException, UnknownHostException,
			LicenseException {
		String user = systemProperties.getProperty(USER).orElse(DEFAULT_USER);
		String product = systemProperties.getProperty(PRODUCT).orElse(DEFAULT_PRODUCT);
		String generalFeature = systemProperties.getProperty(GENRERAL_FEATURE).orElse(DEFAULT_GENERAL_FEATURE);
		String wmuFeature = systemProperties.getProperty(WMU_FEATURE).orElse(DEFAULT_WMU_FEATURE);

		// Unlike the names above, the workspace path has no default and is read with
		// getPropertyChecked.
		File workspaceDirectory = new File(systemProperties.getPropertyChecked(HubConstants.HUB_WORKSPACE_PROPERTY_KEY));
		// Logging is configured on every creation, before any license control exists; a failure
		// there is only logged.
		flexLMLoggingConfigurator.configureLogging(workspaceDirectory, product, licenseControlFactoryWrapper);
		licenseControlFactoryWrapper.ignoreRegistrySettings(true);
		Optional<LicenseServerSettings> licenseServerSettings = licenseServerSettingsService.retrieve();
		// get() throws NoSuchElementException when no settings are stored, and FlexLMTokenClient
		// reports that as settings not configured; port 27000 with host lic gives 27000@lic.
		String portAndHost = licenseServerSettings.get().getPort() + "@" + licenseServerSettings.get().getHostName();

		logger.debug("Acquiring license control from " + portAndHost + ELLIPSES);
		LicenseControl licenseControl = licenseControlFactoryWrapper.getLicenseControl(portAndHost);

		int availableTokens = getAvailableTokens(licenseControl, generalFeature, wmuFeature);
		License license = getNewLicense(portAndHost, availableTokens, user, product, generalFeature);
		return new FlexLMTokenLicense(license, licenseControl);
	}

	private License getNewLicense(String portAndHost, int availableTokens, String user, String product,
			String generalFeature) throws UnknownHostException, LicenseException {
		String key = generateKey(user, product);
		// One-element array passed to newLicense; its contents are not read afterwards.
		int[] expiryDays = new int[1];
		logger.debug("Requesting " + availableTokens + " tokens from server at " + portAndHost + " using key " + key
				+ ELLIPSES);
		License license = licenseControlFactoryWrapper.newLicense(generalFeature, key, TL_NO_DUPLICATE, availableTokens,
				0, expiryDays);
		license.SetNoLicenseWizard();
		return license;
	}

	private int getAvailableTokens(LicenseControl licenseControl, String generalFeature, String wmuFeature)
			throws IllegalAccessException, LicenseException {
		TokenAvailability availability = new TokenAvailability(DEFAULT_STARTING_LICENSE_COUNT,
				LICENSE_QUERY_INCREMENT, licenseControl);
		logger.debug("Checking for availability of license " + wmuFeature + ELLIPSES);
		int wmuAvailableTokens = availability.getTokensAvailable(wmuFeature);
		logger.debug("There are " + wmuAvailableTokens + " " + wmuFeature + " tokens available");

		logger.debug("Checking for availability of license " + generalFeature + ELLIPSES);
		int generalAvailableTokens = availability.getTokensAvailable(generalFeature);
		logger.debug("There are " + generalAvailableTokens + " " + generalFeature + " tokens available");
		// The smaller of the two counts is requested, so both features cover it; for example, 37
		// WMU and 52 general gives 37.
		int availableTokens = Math.min(wmuAvailableTokens, generalAvailableTokens);
		// A count of zero is raised to 1, so the request always asks for at least one token.
		if (availableTokens == 0) {
			availableTokens = 1;
		}
		return availableTokens;
	}

	private String generateKey(String user, String product) throws UnknownHostException {
		// The millisecond timestamp makes the key differ between creations; user u, host h and
		// product p give u#@%$@#<millis>:U#%#H:h:P#%#P:p.
		String sessionId = Long.toString(System.currentTimeMillis());
		// The local host lookup can throw UnknownHostException, which propagates to
		// FlexLMTokenClient.
		String hostName = InetAddress.getLocalHost().getHostName();
		return user + "#@%$@#" + sessionId + ":U#%#H:" + hostName + ":P#%#P:" + product;
	}

	/**
	 * Finds the largest count for which getLicenseAvailability reports true, by coarse steps that
	 * are refined by halving. The result is only correct if availability stays true for all counts
	 * below the largest available one.
	 */
	private static class TokenAvailability {

		private final int startingPoint;
		private final int startingIncrement;
		private final LicenseControl licenseControl;

		TokenAvailability(int startingPoint, int startingIncrement, LicenseControl licenseControl) {
			this.startingPoint = startingPoint;
			this.startingIncrement = startingIncrement;
			this.licenseControl = licenseControl;
		}

		public int getTokensAvailable(String featureName)
				throws IllegalAccessException, IllegalArgumentException, LicenseException {
			// The first probe picks the direction: search upward when the starting count is
			// available, and downward otherwise.
			boolean tokensAvailable = licenseControl.getLicenseAvailability(featureName, startingPoint);
			if (tokensAvailable) {
				return countUp(featureName, startingPoint, startingIncrement);
			} else {
				return countDown(featureName, startingPoint, startingIncrement);
			}
		}

		/**
		 * Grows count while count plus the increment is available, then repeats with half the
		 * increment (10, 5, 2, 1). For a real maximum of 37 starting from 10, the probes reach 30,
		 * then 35, then 37, and then 38 fails, so the method returns 37.
		 */
		private int countUp(String featureName, int start, int startingIncrement)
				throws IllegalAccessException, IllegalArgumentException, LicenseException {
			int count = start;
			while (licenseControl.getLicenseAvailability(featureName, count + startingIncrement)) {
				count += startingIncrement;
			}
			if (startingIncrement == 1) {
				return count;
			}
			return countUp(featureName, count, startingIncrement / 2);
		}

		/**
		 * Shrinks count while count minus the increment is above zero and unavailable, then
		 * repeats with half the increment. At increment 1 the loop stops just above an available
		 * count or at 1, so count - 1 is the answer. For a maximum of 3 the count goes 10, 5, 5, 4
		 * and the method returns 3. When nothing is available it returns 0.
		 */
		private int countDown(String featureName, int startingPoint, int startingIncrement)
				throws IllegalAccessException, IllegalArgumentException, LicenseException {
			int count = startingPoint;
			while (count - startingIncrement > 0
					&& !licenseControl.getLicenseAvailability(featureName, count - startingIncrement)) {
				count -= startingIncrement;
			}
			if (startingIncrement == 1) {
				return count - startingIncrement;
			}
			return countDown(featureName, count, startingIncrement / 2);
		}

	}

	/**
	 * Spring injects the four collaborators; the method reads system properties and settings at
	 * each call, not at construction.
	 */
	public FlexLMTokenLicenseFactory(SystemProperties systemProperties,
			LicenseServerSettingsService licenseServerSettingsService,
			LicenseControlFactoryWrapper licenseControlFactoryWrapper,
			FlexLMLoggingConfigurator flexLMLoggingConfigurator) {
		this.systemProperties = systemProperties;
		this.licenseServerSettingsService = licenseServerSettingsService;
		this.licenseControlFactoryWrapper = licenseControlFactoryWrapper;
		this.flexLMLoggingConfigurator = flexLMLoggingConfigurator;
	}
}
