/*
 * Unchecked error reporting fields that each matched more than one associated artifact.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.text.MessageFormat.format;
import static java.util.stream.Collectors.joining;

import com.selvovo.artifacts.schema.Field;

import java.util.Set;

public class AmbiguousLinksException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AmbiguousLinksException(Set<Field<?>> fields) {
		// The message is built before the emptiness check because super must run first. A null set
		// therefore fails in checkNotNull, and an empty set then throws IllegalArgumentException.
		super(createMessage(checkNotNull(fields)));

		checkArgument(!fields.isEmpty());
	}

	private static String createMessage(Set<Field<?>> fields) {
		// Identities are sorted so the message stays the same whatever order the set iterates in.
		return format("Found more than one associated artifact for the following fields: {0}",
				fields.stream().map(field -> field.logIdentity()).sorted().collect(joining(", ")));
	}
}
