package com.selvovo.connector.intland.codebeamer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the v1 API returns it; the URI identifies the user and the name is the account name.
 */
public class CodeBeamerUser extends CodeBeamerObject {

	/**
	 * Gson fills these fields only; any of them is null when the server omits it.
	 */
	@SerializedName("email")
	private String email;

	@SerializedName("title")
	private String title;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastName")
	private String lastName;

	public String getEmail() {
		return email;
	}

	public String getTitle() {
		return title;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
