package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entity type as listed by /entitytypes; the id is kept as text since it is only passed on as a property.
 */
public class TargetprocessEntityType {
	/**
	 * Gson reads a numeric Id into this String field as its text form.
	 */
	@SerializedName("Id")
	private String id;

	@SerializedName("Name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
