/*
 * Gson-mapped API information reply holding the server version string, which stays null when the
 * JSON lacks that key.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintApiInfoResponse {

	@SerializedName("BlueprintServerVersion")
	private String serverVersion;

	@Nullable
	public String getServerVersion() {
		return serverVersion;
	}

}
