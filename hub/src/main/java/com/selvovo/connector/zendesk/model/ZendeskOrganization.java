/*
 * Holds one organization as read from Zendesk JSON: id, name, notes, and the "updated_at" value
 * kept as an unparsed string. Every getter may return null when its key is absent.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/** Represent a Zendesk Organization */
public class ZendeskOrganization {
	@SerializedName("id")
	private Long id;
	@SerializedName("name")
	private String name;
	@SerializedName("updated_at")
	private String updated;
	@SerializedName("notes")
	private String notes;

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getUpdated() {
		return updated;
	}

	@Nullable
	public String getNotes() {
		return notes;
	}
}
