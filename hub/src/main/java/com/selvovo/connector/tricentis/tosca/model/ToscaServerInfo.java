/*
 * Holds the server version that Gson reads from the "Version" JSON property. The getter returns
 * null when that property is missing.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaServerInfo {

	@SerializedName("Version")
	private @Nullable String version;

	@Nullable
	public String getVersion() {
		return version;
	}

}
