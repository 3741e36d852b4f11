package com.selvovo.connector.bmc.remedy.rest.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class for holding the access token from a RSSO OAuth 2 token call.
 */
public class RemedyRestAccessToken {

	/**
	 * Gson fills this from the "access_token" member of the token response. It stays null when
	 * that member is absent.
	 */
	@Nullable
	@SerializedName("access_token")
	private String accessToken;

	/**
	 * Returns the access token, or null when the response has none.
	 * 
	 * @return The access token.
	 */
	@Nullable
	public String getAccessToken() {
		return accessToken;
	}
}
