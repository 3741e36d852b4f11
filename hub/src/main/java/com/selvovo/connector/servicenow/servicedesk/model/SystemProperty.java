/*
 * Gson holder for one system property: sys_name maps to name and value to value, and each getter
 * returns null when absent.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class SystemProperty {
	@SerializedName(value = "sys_name")
	private String name;

	@SerializedName(value = "value")
	private String value;

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getValue() {
		return value;
	}
}
