package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/** Represent a Zendesk User */
public class ZendeskUser {
	/**
	 * The boxed Longs stay null when the JSON lacks them, which is why their getters are nullable.
	 */
	@SerializedName("id")
	private Long id;
	@SerializedName("name")
	private String name;
	@SerializedName("alias")
	private String alias;
	@SerializedName("email")
	private String email;
	@SerializedName("role")
	private String role;
	@SerializedName("organization_id")
	private Long organizationId;
	/**
	 * The updated time is kept as the raw JSON string and not parsed.
	 */
	@SerializedName("updated_at")
	private String updated;
	/**
	 * These are primitive booleans, so a missing "active" or "permanently_deleted" reads as false,
	 * never null.
	 */
	@SerializedName("active")
	private boolean active;
	@SerializedName("permanently_deleted")
	private boolean permanentlyDeleted;

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getAlias() {
		return alias;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	@Nullable
	public String getRole() {
		return role;
	}

	@Nullable
	public Long getOrganizationId() {
		return organizationId;
	}

	@Nullable
	public String getUpdated() {
		return updated;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPermanentlyDeleted() {
		return permanentlyDeleted;
	}
}
