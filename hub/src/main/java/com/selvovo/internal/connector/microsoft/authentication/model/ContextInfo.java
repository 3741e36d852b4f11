/*
 * Gson model of the GetContextWebInformation object; each getter returns null when its JSON field
 * is absent.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.google.gson.annotations.SerializedName;

public class ContextInfo {

	@SerializedName("FormDigestValue")
	String formDigestValue;

	@SerializedName("LibraryVersion")
	String libraryVersion;

	public String getFormDigestValue() {
		return formDigestValue;
	}

	public String getVersion() {
		return libraryVersion;
	}

}
