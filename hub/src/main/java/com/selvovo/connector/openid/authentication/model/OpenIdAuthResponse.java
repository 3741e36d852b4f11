package com.selvovo.connector.openid.authentication.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model, mapped to the JSON of an OpenID authentication response.
 */
public class OpenIdAuthResponse {

	@Nullable
	@SerializedName("access_token")
	private String accessToken;

	@Nullable
	@SerializedName("token_type")
	private String tokenType;

	/**
	 * Null when the response lacks "access_token"; callers must check before use.
	 */
	@Nullable
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Null when "token_type" is absent from the JSON.
	 */
	@Nullable
	public String getTokenType() {
		return tokenType;
	}
}
