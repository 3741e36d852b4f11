package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as read from the GeneralUsers collection; Kind tells users and requesters apart.
 */
public class TargetprocessModelPerson extends TargetprocessEntity {
	/**
	 * Each field stays null when its key is missing from the user's JSON.
	 */
	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	/**
	 * "Name" is the display name, kept separate from the first and last names.
	 */
	@SerializedName("Name")
	private String displayName;

	@SerializedName("Email")
	private String email;

	@SerializedName("Login")
	private String login;

	/**
	 * This is kept as the raw text, which callers compare to tell users and requesters apart.
	 */
	@SerializedName("Kind")
	private String kind;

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

	public String getLogin() {
		return login;
	}

	public String getKind() {
		return kind;
	}
}
