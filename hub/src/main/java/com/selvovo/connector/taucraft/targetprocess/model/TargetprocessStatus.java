/*
 * Gson model of a status or error reply: the top-level status, message, type and stack trace, plus
 * the same three details nested under Error.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

public class TargetprocessStatus {

	@SerializedName("Status")
	private String status;
	@SerializedName("Message")
	private String message;
	@SerializedName("Type")
	private String type;

	@SerializedName("StackTrace")
	private String stackTrace;

	@SerializedName("Error")
	private TargetprocessError error;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public String getType() {
		return type;
	}
	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * The three error getters return an empty string when no Error object was present, but a
	 * present Error with a missing member yields null.
	 */
	public String getErrorMessage() {
		return error != null ? error.message : "";
	}
	public String getErrorType() {
		return error != null ? error.type : "";
	}
	public String getErrorStackTrace() {
		return error != null ? error.stackTrace : "";
	}

	private static class TargetprocessError {
		@SerializedName("Message")
		private String message;
		@SerializedName("Type")
		private String type;
		@SerializedName("StackTrace")
		private String stackTrace;
	}
}
