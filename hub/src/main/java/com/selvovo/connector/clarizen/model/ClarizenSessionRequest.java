/*
 * Login request body carrying the user name and password under the JSON keys of the same names.
 */
package com.selvovo.connector.clarizen.model;

import com.google.gson.annotations.SerializedName;

public class ClarizenSessionRequest {

	public ClarizenSessionRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@SerializedName("username")
	private final String username;

	@SerializedName("password")
	private final String password;

}
