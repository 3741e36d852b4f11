package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for JSON response of a rest request to retrieve a version of an item.
 * 
 * 
 */
public class JamaRestVersion {

	/**
	 * Null when the JSON has no "versionNumber".
	 */
	@SerializedName("versionNumber")
	private Long versionNumber;

	@Nullable
	public Long getVersionNumber() {
		return versionNumber;
	}

}
