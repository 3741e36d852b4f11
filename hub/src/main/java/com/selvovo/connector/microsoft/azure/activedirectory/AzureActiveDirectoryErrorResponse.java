package com.selvovo.connector.microsoft.azure.activedirectory;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Generic error response from Azure AD token endpoint.
 */
public class AzureActiveDirectoryErrorResponse {

	@SerializedName("error")
	private @Nullable String error;

	@SerializedName("error_description")
	private @Nullable String errorDescription;

	/**
	 * An error code string that can be used to classify types of errors that
	 * occur, and can be used to react to errors.
	 */
	@Nullable
	public String getError() {
		return error;
	}

	/**
	 * Specific error message that can help a developer identify the root cause
	 * of an authentication error.
	 */
	@Nullable
	public String getErrorDescription() {
		return errorDescription;
	}
}
