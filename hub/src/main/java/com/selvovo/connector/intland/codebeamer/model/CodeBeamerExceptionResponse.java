package com.selvovo.connector.intland.codebeamer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of the v1 API: the name of the server exception and its message.
 */
public class CodeBeamerExceptionResponse {

	/**
	 * Gson fills these; either is null when the error body omits it.
	 */
	@SerializedName("exception")
	private String exception;

	@SerializedName("message")
	private String message;

	public String getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}
}
