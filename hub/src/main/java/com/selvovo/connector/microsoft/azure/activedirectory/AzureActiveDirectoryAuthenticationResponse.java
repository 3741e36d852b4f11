package com.selvovo.connector.microsoft.azure.activedirectory;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson target for a successful token endpoint reply; either field stays null when the JSON omits
 * it.
 */
public class AzureActiveDirectoryAuthenticationResponse {

	@SerializedName("access_token")
	private @Nullable String accessToken;

	@SerializedName("token_type")
	private @Nullable String tokenType;

	/**
	 * Access token for signing in OAuth 2.0.
	 */
	@Nullable
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The type of access token that was issued. Should be `Bearer`.
	 */
	@Nullable
	public String getTokenType() {
		return tokenType;
	}
}
