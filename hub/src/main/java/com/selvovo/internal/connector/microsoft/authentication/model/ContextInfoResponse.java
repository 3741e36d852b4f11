/*
 * Top-level Gson model of the context-info reply; getContextInfo throws NullPointerException if
 * "d" is missing.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.google.gson.annotations.SerializedName;

public class ContextInfoResponse {

	@SerializedName("d")
	private ContextInfoData data;

	public ContextInfo getContextInfo() {
		return data.getContextInfo();
	}
}
