/*
 * Gson-mapped definition of a custom field, read from a collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

public class CustomField {

	@SerializedName("Description")
	private String description;

	/**
	 * Stays null unless the JSON carries a LookupTable object.
	 */
	@SerializedName("LookupTable")
	private LookupTable lookupTable;

	/**
	 * Raw numeric type code, returned as received.
	 */
	@SerializedName("FieldType")
	private int fieldType;

	@SerializedName("Name")
	private String name;

	@SerializedName("Id")
	private String id;

	@SerializedName("InternalName")
	private String internalName;

	@SerializedName("IsMultilineText")
	private boolean multilineText;

	@SerializedName("IsRequired")
	private boolean required;

	@SerializedName("LookupAllowMultiSelect")
	private boolean lookupAllowMultiSelect;

	/**
	 * Mapped from JSON, but no getter reads it.
	 */
	@SerializedName("LookupDefaultValue")
	private String lookupDefaultValue;

	public String getDescription() {
		return description;
	}


	public int getFieldType() {
		return fieldType;
	}


	public String getName() {
		return name;
	}


	public String getId() {
		return id;
	}


	public String getInternalName() {
		return internalName;
	}


	public boolean isRequired() {
		return required;
	}


	public boolean isLookupAllowMultiSelect() {
		return lookupAllowMultiSelect;
	}

	/**
	 * Dereferences lookupTable, so call it only for fields that have a lookup table; otherwise it
	 * throws NullPointerException.
	 */
	public String getLookupTableName() {
		return lookupTable.name;
	}
}
