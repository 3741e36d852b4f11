package com.selvovo.connector.uipath.model;

/**
 * A user as listed by the server; the id is kept as a string.
 */
public class UiPathUser {
	/**
	 * These fields bind by name, so the JSON keys must match exactly, including case, e.g.
	 * userName.
	 */
	private String id;
	private String userName;
	private String email;
	private String firstName;
	private String lastName;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
