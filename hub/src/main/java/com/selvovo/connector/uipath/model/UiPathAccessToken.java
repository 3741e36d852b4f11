package com.selvovo.connector.uipath.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token response of the identity server's token endpoint; only the access token is read.
 */
public class UiPathAccessToken {
	/**
	 * This is null when the response has no access_token key.
	 */
	@SerializedName("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
