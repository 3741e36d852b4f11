package com.selvovo.connector.intland.codebeamer.model.v3;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A user as API v3 returns it.
 */
public class CodeBeamerV3User extends CodeBeamerV3Object {

	/**
	 * Gson fills these; each is null when absent from the response.
	 */
	private @Nullable String email;

	private @Nullable String title;

	private @Nullable String firstName;

	private @Nullable String lastName;

	public @Nullable String getEmail() {
		return email;
	}

	public @Nullable String getTitle() {
		return title;
	}

	public @Nullable String getFirstName() {
		return firstName;
	}

	public @Nullable String getLastName() {
		return lastName;
	}
}
