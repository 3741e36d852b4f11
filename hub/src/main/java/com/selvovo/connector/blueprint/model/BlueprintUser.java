/*
 * Gson-mapped user entry whose Type string marks its kind; both argument constructors set that
 * kind to USER_TYPE.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintUser {

	public static final String USER_TYPE = "User";

	/**
	 * Concrete list type so Gson can read JSON arrays of users.
	 */
	public static class UserList extends ArrayList<BlueprintUser> {
		private static final long serialVersionUID = 3663529015315836353L;
	}

	@SerializedName("DisplayName")
	private String displayName;
	@SerializedName("Email")
	private String email;
	@SerializedName("Firstname")
	private String firstName;
	/**
	 * Boxed Long, so a missing Id stays null rather than 0.
	 */
	@SerializedName("Id")
	private Long id;
	@SerializedName("Lastname")
	private String lastName;
	@SerializedName("Name")
	private String name;
	@SerializedName("Type")
	private String type;

	/**
	 * Sets type to USER_TYPE; the three-argument constructor chains here, so both outgoing forms
	 * are marked as User.
	 */
	public BlueprintUser(Long id) {
		this.id = id;
		this.type = USER_TYPE;
	}

	public BlueprintUser(Long userId, String displayName, String name) {
		this(userId);
		this.displayName = displayName;
		this.name = name;
	}

	/**
	 * Used by Gson for replies; type then comes only from the JSON.
	 */
	public BlueprintUser() {
	}

	@Nullable
	public String getDisplayName() {
		return displayName;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	@Nullable
	public String getFirstName() {
		return firstName;
	}

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getLastName() {
		return lastName;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getType() {
		return type;
	}
}
