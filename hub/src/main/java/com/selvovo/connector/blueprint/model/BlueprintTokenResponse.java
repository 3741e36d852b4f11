/*
 * Gson-mapped authentication token reply with the token and its expiry time, kept as the raw
 * string from the JSON.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintTokenResponse {

	@SerializedName("Token")
	private String token;
	@SerializedName("TokenExpirationTime")
	private String tokenExpirationTime;

	@Nullable
	public String getToken() {
		return token;
	}

	@Nullable
	public String getExpirationDateTime() {
		return tokenExpirationTime;
	}
}
