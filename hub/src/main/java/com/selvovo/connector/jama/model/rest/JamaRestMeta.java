package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON metadata of a rest response.
 * 
 * 
 */
public class JamaRestMeta {

	/**
	 * Both fields are filled by Gson and may be null.
	 */
	private String status;

	private String location;

	@Nullable
	public String getStatus() {
		return status;
	}
	
	@Nullable
	public String getLocation() {
		return location;
	}
	
}
