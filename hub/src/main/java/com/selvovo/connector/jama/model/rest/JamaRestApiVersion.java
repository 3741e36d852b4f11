package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for an API version entry of a REST base response.
 * 
 * 
 */
public class JamaRestApiVersion {
	/**
	 * API version entry; the URI segment is read as given, with no validation.
	 */
	@SerializedName("uriSegment")
	private String uriSegment;

	@Nullable
	public String getUriSegment() {
		return uriSegment;
	}
}
