package com.selvovo.connector.openid.authentication.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Model, mapped to the JSON of an OpenID authentication error response.
 */
public class OpenIdAuthErrorResponse {

	/**
	 * Stays null when the JSON has no "error" member.
	 */
	@Nullable
	private String error;

	@Nullable
	@SerializedName("error_description")
	private String errorDescription;

	/**
	 * Returns the literal text "null" when the field is absent, so callers building messages never
	 * receive a null despite the non-null default.
	 */
	public String getError() {
		return error != null ? error : "null";
	}

	public String getErrorDescription() {
		return errorDescription != null ? errorDescription : "null";
	}
}
