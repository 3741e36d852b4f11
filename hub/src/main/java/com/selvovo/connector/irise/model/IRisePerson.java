/*
 * Holds a person's names, user name and email address, each returned as stored and possibly null.
 */
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.Nullable;

public class IRisePerson {
	private String emailAddress;
	private String firstName;
	private String lastName;
	private String userName;

	@Nullable
	public String getDisplayName() {
		// Plain string concatenation, so a missing part shows up as the text "null": first name
		// "A" with no last name gives "A null".
		return this.firstName + " " + this.lastName;
	}

	@Nullable
	public String getEmailAddress() {
		return this.emailAddress;
	}

	@Nullable
	public String getFirstName() {
		return this.firstName;
	}

	@Nullable
	public String getUserName() {
		return this.userName;
	}

	@Nullable
	public String getLastName() {
		return this.lastName;
	}

}
