/*
 * Immutable requirement with an id, a message and a type, all required, plus a toString listing
 * the three for diagnostics.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

public class RestConnectorRequirement {
	private final String id;
	private final String message;
	private final String type;

	public RestConnectorRequirement(String id, String message, String type) {
		super();
		this.id = checkNotNull(id, "Must provide an id");
		this.message = checkNotNull(message, "Must provide a message");
		this.type = checkNotNull(type, "Must provide a type");

		// Runs after the null checks, so a null message fails with NullPointerException and an
		// empty one with IllegalArgumentException; id and type may still be empty strings.
		checkArgument(!message.isEmpty(), "message must not be empty");
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RestConnectorRequirement.class).add("id", id).add("message", message)
				.add("type", type).toString();
	}

}
