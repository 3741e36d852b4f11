/*
 * Holds an association between two items as read from JSON through Gson, with JSON keys mapped by
 * SerializedName. The two ends and the type are nested CodeBeamerObject values, and the url key
 * holds an external link. Plain getters return null for absent keys, while the Checked getters
 * throw NullPointerException instead, so hasTypeUri is the guard to call before getTypeUriChecked.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes a association between two {@link CodeBeamerItem} objects.
 * 
 */
public class CodeBeamerAssociation {

	/**
	 * The JSON "uri" key is the association's own resource path, while "url" below is the external
	 * link.
	 */
	@SerializedName("uri")
	private String uri;

	@SerializedName("url")
	private String externalUrlReference;

	@SerializedName("to")
	private CodeBeamerObject toReference;

	@SerializedName("from")
	private CodeBeamerObject fromReference;

	@SerializedName("type")
	private CodeBeamerObject type;

	@SerializedName("description")
	private String description;

	@SerializedName("descFormat")
	private String descriptionFormat;

	public @Nullable
	String getUri() {
		return uri;
	}

	public @Nullable
	String getExternalUrlReference() {
		return externalUrlReference;
	}

	public @Nullable
	CodeBeamerObject getToReference() {
		return toReference;
	}

	/**
	 * Throws NullPointerException when the JSON had no "to" object, such as an association with
	 * only an external url.
	 */
	public CodeBeamerObject getToReferenceChecked() {
		return Preconditions.checkNotNull(getToReference());
	}

	/**
	 * True only when both the type object and its URI are present, which is exactly when
	 * getTypeUriChecked won't throw.
	 */
	public boolean hasTypeUri() {
		return getType() != null && Preconditions.checkNotNull(getType()).getUri() != null;
	}

	public @Nullable
	CodeBeamerObject getType() {
		return type;
	}

	/**
	 * Checks the type object first and then its URI, so a missing value at either level throws
	 * NullPointerException.
	 */
	public String getTypeUriChecked() {
		return Preconditions.checkNotNull(Preconditions.checkNotNull(getType()).getUri());
	}

	public @Nullable
	String getDescription() {
		return description;
	}

	public @Nullable
	String getDescriptionFormat() {
		return descriptionFormat;
	}

	public @Nullable
	CodeBeamerObject getFromReference() {
		return fromReference;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("uri", uri).add("type", type).add("description", description).add(
				"descriptionFormat", descriptionFormat).add("toReference", toReference).add("fromReference",
				fromReference).add("externalUrlReference", externalUrlReference).toString();
	}
}
