/*
 * An error response that may arrive flat, with error_code, description and description_translated
 * at the top level, or as an errors list of string maps. Each getter prefers the top-level field
 * and otherwise reads the same key from the first errors entry, returning null when neither has
 * it.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaError {

	/**
	 * Declared as Object and cast to a list of maps in getErrors; when absent, an empty list is
	 * used.
	 */
	private Object errors;

	@SerializedName("error_code")
	private String errorCode;

	private String description;

	@SerializedName("description_translated")
	private String descriptionTranslated;

	@Nullable
	public String getErrorCode() {
		return errorCode == null ? getFirstError().get("error_code") : errorCode;
	}

	@Nullable
	public String getDescription() {
		return description == null ? getFirstError().get("description") : description;
	}

	@Nullable
	public String getDescriptionTranslated() {
		return descriptionTranslated == null ? getFirstError().get("description_translated") : descriptionTranslated;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getErrors() {
		return MoreObjects.firstNonNull((List<Map<String, String>>) errors, ImmutableList.<Map<String, String>> of());
	}

	public Map<String, String> getFirstError() {
		List<Map<String, String>> errorList = getErrors();
		// An empty map when there are no errors, so the fallback getters return null instead of
		// failing on get(0).
		return errorList.isEmpty() ? ImmutableMap.<String, String> of() : errorList.get(0);
	}
}
