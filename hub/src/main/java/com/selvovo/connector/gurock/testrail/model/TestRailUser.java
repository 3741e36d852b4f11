package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

public class TestRailUser {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("email")
	private String email;

	/**
	 * When is_active is missing, the user reads as inactive.
	 */
	@SerializedName("is_active")
	private boolean active;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public boolean isActive() {
		return active;
	}
}
