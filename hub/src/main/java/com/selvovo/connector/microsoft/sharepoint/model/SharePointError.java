/*
 * Maps the "error" object of a SharePoint error payload, with its code and nested message.
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointError {

	@SerializedName("message")
	private @Nullable SharePointErrorMessage message;

	@SerializedName("code")
	private @Nullable String code;

	@Nullable
	String getMessage() {
		// The text comes from the nested message's "value" key, and a missing message gives null.
		return message != null ? message.getValue() : null;
	}

	@Nullable
	String getCode() {
		return code;
	}

}
