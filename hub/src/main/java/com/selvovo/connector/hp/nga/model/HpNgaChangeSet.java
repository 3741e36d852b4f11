package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaChangeSet {

	/**
	 * Indicates the field that was changed
	 */
	@SerializedName("field_name")
	private String fieldName;

	/**
	 * The field's value
	 */
	@SerializedName("value")
	private String value;

	/**
	 * The field's value ID
	 */
	@SerializedName("value_id")
	private String valueId;

	@Nullable
	public String getFieldName() {
		return fieldName;
	}

	@Nullable
	public String getValue() {
		return value;
	}

	@Nullable
	public String getValueId() {
		return valueId;
	}
}
