/*
 * Holds the installation's version string. An absent value is returned as an empty string.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaRepositoryVersion {

	@Nullable
	private String version;

	public String getVersion() {
		return Strings.nullToEmpty(version);
	}

}
