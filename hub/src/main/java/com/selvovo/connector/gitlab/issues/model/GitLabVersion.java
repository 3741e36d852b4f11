package com.selvovo.connector.gitlab.issues.model;

/**
 * Model object holding a GitLab version.
 */
public class GitLabVersion {
	/**
	 * Raw version string as GitLab reports it; null when absent.
	 */
	private String version;

	public String getVersion() {
		return version;
	}
}
