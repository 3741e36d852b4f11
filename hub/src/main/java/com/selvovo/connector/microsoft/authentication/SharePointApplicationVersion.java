/*
 * Wraps a SharePoint version string and classifies it: a dotted four-part number is compared by
 * its first and third parts against 16 and 10337, and the literal "Online" marks a cloud
 * deployment.
 */
package com.selvovo.connector.microsoft.authentication;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Objects;

public class SharePointApplicationVersion {

	private static final int MAJOR_VERSION = 16;
	private static final int MINOR_VERSION = 10337;

	private final String version;

	public SharePointApplicationVersion(String version) {
		this.version = version;
	}

	/**
	 * Only a four-part version can match; "15.0.4420.1017" has major 15, below 16, so this returns
	 * true.
	 */
	public boolean isEarlierThan2016() {
		String[] parsedVersion = parseVersion();
		return isValidVersionNumber(parsedVersion) && isPre2016(parsedVersion);
	}

	private String[] parseVersion() {
		return version.split("\\.");
	}

	private boolean isValidVersionNumber(String[] parsedVersion) {
		return parsedVersion.length == 4;
	}

	private boolean isPre2016(String[] parsedVersion) {
		return Ints.tryParse(parsedVersion[0]) < Integer.valueOf(MAJOR_VERSION);
	}

	public boolean isEarlierThan2019() {
		String[] parsedVersion = parseVersion();
		return isValidVersionNumber(parsedVersion) && (isPre2016(parsedVersion) || isPre2019(parsedVersion));
	}

	/**
	 * Example: "16.0.10337.12109" has major 16 and third part 10337, which is not below 10337, so
	 * this is false, while "16.0.4351.1000" gives true.
	 */
	private boolean isPre2019(String[] parsedVersion) {
		return Objects.equals(Integer.valueOf(MAJOR_VERSION), Ints.tryParse(parsedVersion[0])) && Integer.valueOf(MINOR_VERSION) > Ints
				.tryParse(parsedVersion[2]);
	}

	public boolean isOnline() {
		return version.equals("Online");
	}

	/**
	 * An explicit On Premise or Online setting decides; a missing or auto-detect setting falls
	 * back to whether the host contains ".sharepoint.com".
	 */
	public static boolean isOnDemand(URI repositoryUrl, ArtifactRepository repository) {
		ValueWithLabel deploymentType = repository.getAttribute(SharePointListDeploymentTypeOptionsOperation.DEPLOYMENT_TYPE);
		if (deploymentType != null && !deploymentType.equals(SharePointListDeploymentTypeOptionsOperation.AUTO_DETECT)) {
			return deploymentType.equals(SharePointListDeploymentTypeOptionsOperation.CLOUD);
		}

		return repositoryUrl.getHost().contains(".sharepoint.com");
	}

	public String getVersion() {
		return version;
	}

}
