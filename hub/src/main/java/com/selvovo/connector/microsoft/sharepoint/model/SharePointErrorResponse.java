/*
 * Top-level error payload. Its getters return null when the "error" object is absent.
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointErrorResponse {

	@SerializedName("error")
	private @Nullable SharePointError error;

	@Nullable
	public String getMessage() {
		// Nulls pass up from either level, so callers must check the result.
		return error != null ? error.getMessage() : null;
	}

	@Nullable
	public String getCode() {
		return error != null ? error.getCode() : null;
	}

}
