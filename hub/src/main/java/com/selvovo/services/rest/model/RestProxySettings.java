/*
 * Mutable proxy settings for the REST layer: a location string, a username and a password wrapper.
 */
package com.selvovo.services.rest.model;

import com.selvovo.artifacts.types.ProxySettings;

public class RestProxySettings {
	private String location;
	private String username;
	private RestSecretString password;

	/**
	 * Copies the location and the username from the domain settings, but builds the password
	 * wrapper only from whether the password is null, so the password text itself is not carried
	 * over. The location must be non-null, since toString is called on it.
	 */
	public static RestProxySettings createWithSecretPassword(ProxySettings proxySettings) {
		RestProxySettings restProxySettings = new RestProxySettings();
		restProxySettings.setLocation(proxySettings.getLocation().toString());
		restProxySettings.setUsername(proxySettings.getUsername());
		restProxySettings.setPassword(new RestSecretString(proxySettings.getPassword() == null));
		return restProxySettings;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public RestSecretString getPassword() {
		return password;
	}

	public void setPassword(RestSecretString password) {
		this.password = password;
	}
}
