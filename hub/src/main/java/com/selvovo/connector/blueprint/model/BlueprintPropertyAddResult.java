/*
 * Gson-mapped per-property outcome inside a status response, giving the property type id with a
 * message and error code; each field is null when absent.
 */
package com.selvovo.connector.blueprint.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintPropertyAddResult {

	@SerializedName("PropertyTypeId")
	private String propertyId;
	@SerializedName("Message")
	private String message;
	@SerializedName("ErrorCode")
	private String errorCode;

	@Nullable
	public String getPropertyId() {
		return propertyId;
	}

	@Nullable
	public String getMessage() {
		return message;
	}

	@Nullable
	public String getErrorCode() {
		return errorCode;
	}

}
