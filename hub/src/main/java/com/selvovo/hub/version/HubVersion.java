/*
 * Immutable pair of the hub's version string and its build properties; the constructor throws
 * NullPointerException if either is null.
 */
package com.selvovo.hub.version;

import com.google.common.base.Preconditions;

public class HubVersion {

	private final String version;
	private final HubVersionProperties properties;

	public HubVersion(String version, HubVersionProperties properties) {
		this.version = Preconditions.checkNotNull(version);
		this.properties = Preconditions.checkNotNull(properties);
	}

	public String getVersion() {
		return version;
	}

	public HubVersionProperties getProperties() {
		return properties;
	}
}
