package com.selvovo.connector.intland.codebeamer.model.v3;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Error body of API v3, such as {"message": "...", "resourceUri": "/items/12"}.
 */
public class CodeBeamerV3ExceptionResponse {

	/**
	 * Gson fills these; either is null when missing from the error body.
	 */
	private @Nullable String message;

	private @Nullable String resourceUri;

	public @Nullable String getMessage() {
		return message;
	}

	public @Nullable String getResourceUri() {
		return resourceUri;
	}
}
