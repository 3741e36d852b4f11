package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Enterprise resource, a person who can be assigned to tasks.
 */
public class Resource {

	/**
	 * JSON names are capitalized here, so each field needs its own SerializedName.
	 */
	@SerializedName("Id")
	private String id;

	@SerializedName("Name")
	private String name;

	@SerializedName("Email")
	private String email;

	@SerializedName("ExternalId")
	private String externalId;

	/**
	 * Every getter may return null, because a property missing from the response leaves its field
	 * unset.
	 */
	@Nullable
	public String getId() {
		return id;
	}

	/**
	 * The resource name, which is its display name.
	 */
	@Nullable
	public String getDisplayName() {
		// The getter reads the "Name" property; there is no separate display-name property.
		return name;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	@Nullable
	public String getExternalId() {
		return externalId;
	}
}
