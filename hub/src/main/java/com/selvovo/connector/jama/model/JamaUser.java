package com.selvovo.connector.jama.model;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Jama user as read from the users resource.
 */
public class JamaUser {

	@SerializedName("id")
	private String id;

	@SerializedName("username")
	private String username;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("lastName")
	private String lastName;

	@SerializedName("email")
	private String email;

	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public String getUsername() {
		return username;
	}

	@Nullable
	public String getFirstName() {
		return firstName;
	}

	@Nullable
	public String getLastName() {
		return lastName;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	/**
	 * First and last name joined by a space, leaving out a missing part; null when both are
	 * missing.
	 */
	@Nullable
	public String getFullName() {
		String fullName = Joiner.on(' ').skipNulls().join(Strings.emptyToNull(firstName),
				Strings.emptyToNull(lastName));
		// With skipNulls, Joiner returns "" when both parts are missing, and that is mapped to
		// null. "First" and "" give "First"; "First" and "Last" give "First Last".
		return fullName.isEmpty() ? null : fullName;
	}
}
