/*
 * Plain payload, not a Throwable, carrying one required message and documented for OpenAPI under
 * the schema name "Error".
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Description of an API error.
 */
@Schema(name = "Error", description = "Describes the details of an error.")
public class RestException {

	@Schema(description = "The error description.")
	private final String message;

	public RestException(String message) {
		super();
		// A null message fails here, so getMessage never returns null.
		this.message = checkNotNull(message, "Must provide a message");
	}

	public String getMessage() {
		return message;
	}

}
