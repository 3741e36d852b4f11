package com.selvovo.connector.uipath.model;

/**
 * Holds only the server version reported by the server info call.
 */
public class UiPathServerInfo {
	/**
	 * There is no SerializedName, so the field binds by name and the JSON key must be "version".
	 */
	private String version;

	public String getVersion() {
		return version;
	}
}
