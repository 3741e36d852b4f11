package com.selvovo.connector.hp.ppm.model.rest;

/**
 * One user of the user query response, read with Gson.
 */
public class HpPpmUserData {

	/**
	 * Gson fills the fields by name. Members missing from the response stay null.
	 */
	private String userId;

	private String userName;

	private String firstName;

	private String lastName;

	private String displayName;

	private String email;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}
}
