package com.selvovo.connector.gitlab.issues.model;

import com.google.common.base.MoreObjects;

/**
 * This model class will be automatically decoded from the JSON text. Fields will be assigned automatically by name,
 * unless annotated otherwise.
 * <p>
 * Represents a GitLab <tt>User</tt>.
 */
public class GitLabUser extends GitLabConvertableModel {
	long id;

	String name;

	String username;

	String email;

	/**
	 * Such as "active" or "blocked".
	 */
	String state;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		// Shows only the id and username; name, email and state are left out.
		return MoreObjects.toStringHelper(GitLabUser.class).addValue(id).addValue(username).toString();
	}
}
