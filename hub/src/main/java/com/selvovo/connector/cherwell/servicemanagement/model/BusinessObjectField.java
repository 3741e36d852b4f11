package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represent a field instance for a business object.
 */
public class BusinessObjectField {
	// FieldId: The identifier of a Field (Surrogate key)
	// Used in a "Save Business Object" request
	private final String fieldId;
	// Value: The value of the Field
	@Nullable
	private final String value;
	// Used in a "Save Business Object" request
	private final boolean dirty;

	// Used in a "Get Single Business Object" and "Search for..." request. Will be ignored on client for "Save..."
	// request since it should represent the most recent data from the server
	@SuppressWarnings("unused")
	@Nullable
	private String html;
	@Nullable
	private String displayName;
	@Nullable
	private String name;

	/**
	 * Fields built here are always marked dirty, so every field sent in a save payload counts as
	 * changed.
	 */
	public BusinessObjectField(String fieldId, @Nullable String value) {
		this.fieldId = fieldId;
		this.value = value;
		this.dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Only set on fields parsed from a server response; a field built with the constructor throws
	 * here.
	 */
	public String getDisplayNameChecked() {
		return checkNotNull(this.displayName);
	}

	public String getFieldId() {
		return fieldId;
	}

	@Nullable
	public String getHtml() {
		return html;
	}

	public String getNameChecked() {
		return checkNotNull(this.name);
	}

	@Nullable
	public String getValue() {
		return value;
	}
}
