/*
 * Gson model of the options part of a case field configuration: format, required flag and items
 * text, each read straight from the JSON.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailCaseFieldOptions {

	@SerializedName("format")
	private String format;

	@SerializedName("is_required")
	private Boolean isRequired;

	/**
	 * Kept as one string as received; nothing here splits it into separate items.
	 */
	@SerializedName("items")
	private String items;

	@Nullable
	public String getFormat() {
		return format;
	}

	public boolean isRequired() {
		return isRequired;
	}

	@Nullable
	public String getItems() {
		return items;
	}

}
