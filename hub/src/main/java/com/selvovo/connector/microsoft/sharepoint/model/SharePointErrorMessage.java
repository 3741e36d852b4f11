/*
 * Holds the "value" text inside an error's "message" object.
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointErrorMessage {

	@SerializedName("value")
	private @Nullable String value;

	@Nullable
	public String getValue() {
		return value;
	}

}
