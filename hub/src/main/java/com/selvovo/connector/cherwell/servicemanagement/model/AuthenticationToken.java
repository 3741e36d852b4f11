/*
 * Holds an access token and token type read from a JSON response; both getters return an empty
 * string, not null, when a field was absent.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents an Authentication token returned from the server.
 */
public class AuthenticationToken {

	@SerializedName("access_token")
	@Nullable
	private String accessToken;
	@SerializedName("token_type")
	@Nullable
	private String tokenType;

	public String getAccessToken() {
		return Strings.nullToEmpty(accessToken);
	}

	public String getTokenType() {
		return Strings.nullToEmpty(tokenType);
	}
}
