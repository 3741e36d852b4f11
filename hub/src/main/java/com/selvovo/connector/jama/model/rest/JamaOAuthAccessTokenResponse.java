package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Token response of the OAuth client-credentials grant.
 */
public class JamaOAuthAccessTokenResponse {

	@SerializedName("access_token")
	private String accessToken;

	/**
	 * Null when the token response has no access_token field.
	 */
	public String getAccessToken() {
		return accessToken;
	}
}
