/*
 * Holds one linked Google document as Gson reads it from JSON. Equality and hashing use only link
 * and title, so records that differ just in id or person count as the same.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalGoogleLink {

	/**
	 * Builds an instance by hand without JSON; resourceId gets the same value as googleId, and
	 * googleKind is fixed to "document".
	 */
	public static PivotalGoogleLink createForTestingOnly(String link, String title, String googleId) {
		PivotalGoogleLink googleLink = new PivotalGoogleLink();
		googleLink.link = link;
		googleLink.title = title;
		googleLink.googleId = googleId;
		googleLink.resourceId = googleId;
		googleLink.googleKind = "document";
		return googleLink;
	}

	@SerializedName("id")
	private Long id;

	@SerializedName("person_id")
	private Long personId;

	@SerializedName("alternate_link")
	private String link;

	@SerializedName("title")
	private String title;

	@SerializedName("google_kind")
	private String googleKind;

	@SerializedName("resource_id")
	private String resourceId;

	@SerializedName("google_id")
	private String googleId;

	/**
	 * Renders the numeric id as text, so 42L becomes "42"; a missing id stays null.
	 */
	@Nullable
	public String getId() {
		return id == null ? null : id.toString();
	}

	@Nullable
	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getLink() {
		return link;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(link, title);
	}

	@Override
	public boolean equals(Object object) {
		// Requires an exact class match, so a subclass instance is never equal to this class.
		if (object == null || !object.getClass().equals(getClass())) {
			return false;
		}
		PivotalGoogleLink that = (PivotalGoogleLink) object;
		return Objects.equal(this.link, that.link) && Objects.equal(this.title, that.title);
	}
}
