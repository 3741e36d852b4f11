/*
 * Carries the error code, message and reference id of an error reply, each bound to the JSON key
 * of the same name.
 */
package com.selvovo.connector.clarizen.model;

import com.google.gson.annotations.SerializedName;

public class ClarizenError {

	@SerializedName("errorCode")
	private String errorCode;

	@SerializedName("message")
	private String message;

	@SerializedName("referenceId")
	private String referenceId;

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getReferenceId() {
		return referenceId;
	}

}
