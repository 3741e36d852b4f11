/*
 * Gson model of one property in a type's metadata: its name, type and URI, plus flags for setting,
 * adding, being required or deprecated.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

public class TargetprocessResourceItem {

	@SerializedName("Name")
	private String name;
	/**
	 * Primitive flags read as false when their key is missing from the JSON.
	 */
	@SerializedName("CanSet")
	private boolean canSet;
	@SerializedName("IsDeprecated")
	private boolean deprecated;
	@SerializedName("IsRequired")
	private boolean required;
	@SerializedName("Type")
	private String fieldType;
	@SerializedName("Uri")
	private String fieldTypeUri;
	@SerializedName("CanAdd")
	private boolean canAdd;



	public String getName() {
		return name;
	}

	public boolean canSet() {
		return canSet;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public boolean isRequired() {
		return required;
	}

	public String getFieldType() {
		return fieldType;
	}

	public String getUri() {
		return fieldTypeUri;
	}

	public boolean canAdd() {
		return canAdd;
	}
}
