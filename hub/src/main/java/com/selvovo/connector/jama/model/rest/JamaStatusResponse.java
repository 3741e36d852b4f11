package com.selvovo.connector.jama.model.rest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for a JSON response with a status.
 * 
 * 
 */

public class JamaStatusResponse {

	/**
	 * Top-level "status" key; it may be null.
	 */
	private String status;

	@Nullable
	public String getStatus() {
		return status;
	}

}
