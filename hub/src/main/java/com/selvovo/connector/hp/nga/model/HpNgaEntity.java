/*
 * Generic entity whose ID is a fixed field while every other property lives in a map filled
 * through @DynamicAttributes. Typed getters read fixed keys such as "name" or "has_comments" from
 * that map and cast them, returning null when the key is absent. getAttributes substitutes an
 * empty immutable map while none has been set.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaEntity {

	@DynamicAttributes
	private Map<String, Object> attributes;

	private String id;

	public HpNgaEntity() {
	}

	public HpNgaEntity(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public String getIdChecked() {
		// Preconditions.checkNotNull throws a NullPointerException with "ID not found" when no ID
		// is set.
		return Preconditions.checkNotNull(id, "ID not found");
	}

	@Nullable
	public String getName() {
		return (String) getAttributes().get("name");
	}

	@Nullable
	public String getType() {
		return (String) getAttributes().get("type");
	}

	@Nullable
	public String getEntity() {
		return (String) getAttributes().get("entity");
	}

	@Nullable
	public Boolean getHasAttachments() {
		return (Boolean) getAttributes().get("has_attachments");
	}

	@Nullable
	public Boolean getHasComments() {
		return (Boolean) getAttributes().get("has_comments");
	}

	@Nullable
	public Long getVersionStamp() {
		// The stamp arrives as a string, so "42" becomes 42L; text that is not a number makes
		// Long.valueOf throw NumberFormatException.
		String versionStamp = (String) getAttributes().get("version_stamp");
		return versionStamp != null ? Long.valueOf(versionStamp) : null;
	}

	public Map<String, Object> getAttributes() {
		// The fallback map is immutable, so callers that write through getAttributes must first
		// call setAttributes with a mutable map.
		return MoreObjects.firstNonNull(attributes, ImmutableMap.<String, Object> of());
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

}
