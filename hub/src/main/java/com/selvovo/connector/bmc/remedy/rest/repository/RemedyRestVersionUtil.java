/*
 * Answers version questions about the connected Remedy server from the raw version string stored
 * under REMEDY_VERSION in repository state. Every public check returns false when that state is
 * absent. Ordering checks parse the string as major.minor[.patch] integers and compare it against
 * 9.1.06, while exact-release checks use a string prefix match.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.text.MessageFormat;

import org.slf4j.LoggerFactory;

public class RemedyRestVersionUtil {
	public static boolean isRemedy1902OrHigher(RepositoryStateProvider stateProvider) {
		// Requires at least 9.1.06 but not a string starting with "9.1.06": "9.1.07" passes, while
		// "9.1.06" and "9.1.05" fail.
		return stateProvider.get().hasStateFor(RemedyRetrieveRepositoryStateOperation.REMEDY_VERSION) && 
				isRemedy1808OrHigher(stateProvider) &&
				!RemedyRestVersionUtil.isRemedy1808(stateProvider);
	}

	public static boolean isRemedy1808OrHigher(RepositoryStateProvider stateProvider) {
		return stateProvider.get().hasStateFor(RemedyRetrieveRepositoryStateOperation.REMEDY_VERSION) && versionIsAtLeast9106(
				stateProvider.get().get(RemedyRetrieveRepositoryStateOperation.REMEDY_VERSION));
	}

	private static boolean versionIsAtLeast9106(String versionString) {
		// The dot is escaped because split takes a regex. "9.1.08" parses to 9, 1, 8 and passes;
		// "9.1" gets patch 0 and fails; "10.0" passes on its major version; "9.1.x" throws
		// NumberFormatException and returns false.
		String[] versionInfo = versionString.split("\\.");
		Integer majorVersion, minorVersion, patchVersion;

		try {
			// A string with no dot, such as the retriever's unknown-version text, stops here as
			// false.
			if (versionInfo.length < 2) {
				return false;
			}

			majorVersion = Integer.parseInt(versionInfo[0]); // throws if the major version isn't an integer
			minorVersion = Integer.parseInt(versionInfo[1]); // throws if the minor version isn't an integer
			// For fully-qualified version strings, check the patch version
			patchVersion = versionInfo.length > 2 ? Integer.parseInt(versionInfo[2]) : 0; 
			return versionIsAtLeast9106(majorVersion, minorVersion, patchVersion);
		} catch( NumberFormatException e ) {
			LoggerFactory.getLogger(RemedyRestVersionUtil.class).debug(MessageFormat.format("Unable to determine Remedy Version from String {0}", versionString));
			return false;
		}
	}

	private static boolean versionIsAtLeast9106(Integer majorVersion, Integer minorVersion, Integer patchVersion) {
		// 9.1.06 or later
		if (isMajorVersionNineMinorVersionOne(majorVersion, minorVersion) && isGreaterThanOrEqualToPatchVersionSix(patchVersion)) {
			return true;
		}
		// greater major or minor version, regardless of the patch version
		return isGreaterThanMajorVersionNineMinorVersionOne(majorVersion, minorVersion);
	}

	private static boolean isMajorVersionNineMinorVersionOne(Integer majorVersion, Integer minorVersion) {
		return majorVersion == 9 && minorVersion == 1;
	}

	private static boolean isGreaterThanMajorVersionNineMinorVersionOne(Integer majorVersion, Integer minorVersion) {
		return (majorVersion == 9 && minorVersion > 1) || majorVersion > 9;
	}

	private static boolean isGreaterThanOrEqualToPatchVersionSix(Integer patchVersion) {
		return patchVersion >= 6;
	}

	public static boolean isRemedy1808(RepositoryStateProvider stateProvider) {
		return isRemedyVersion(stateProvider, "9.1.06");
	}

	public static boolean isRemedy9104(RepositoryStateProvider stateProvider) {
		return isRemedyVersion(stateProvider, "9.1.04");
	}

	private static boolean isRemedyVersion(RepositoryStateProvider stateProvider, String version) {
		if (stateProvider.get().hasStateFor(RemedyRetrieveRepositoryStateOperation.REMEDY_VERSION)) {
			String remedyVersion = stateProvider.get().get(RemedyRetrieveRepositoryStateOperation.REMEDY_VERSION);
			return remedyVersion.startsWith(version);
		}
		return false;
	}
}
