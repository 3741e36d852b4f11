package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for a JSON response with a status and a location.
 * 
 * 
 */

public class JamaStatusAndLocationResponse extends JamaStatusResponse {

	/**
	 * Top-level "location" key; subclasses may override the getter to read it from somewhere else.
	 */
	private String location;

	@Nullable
	public String getLocation() {
		return location;
	}

}
