package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Address of the license server: port and host name.
 */
public class RestLicenseServerSettings {

	private final int port;

	private final String hostName;

	/**
	 * Both fields are final, so the address cannot change once built; the port is not
	 * range-checked here.
	 */
	public RestLicenseServerSettings(int port, @Nullable String hostName) {
		this.port = port;
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * May be null when read from a request body that lacks it.
	 */
	@Nullable
	public String getHostName() {
		return hostName;
	}

}
