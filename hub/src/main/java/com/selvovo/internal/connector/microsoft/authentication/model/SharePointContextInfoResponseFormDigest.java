/*
 * Gson model reading only FormDigestValue from a JSON reply; the getter returns null when the
 * field is absent.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointContextInfoResponseFormDigest {

	@SerializedName("FormDigestValue")
	@Nullable
	private String formDigestValue;

	@Nullable
	public String getFormDigestValue() {
		return formDigestValue;
	}

}
