package com.selvovo.connector.salesforce.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the OAuth2 token response.
 */
public class SalesforceAuthenticationResponse {
	/**
	 * Gson binds these snake_case keys, and a field stays null when its key is absent from the
	 * body.
	 */
	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("token_type")
	private String tokenType;

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenType() {
		return tokenType;
	}
}
