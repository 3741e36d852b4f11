/*
 * Unchecked error listing fields for which no associated artifact was found. Their log identities
 * are sorted and joined with commas.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.text.MessageFormat.format;
import static java.util.stream.Collectors.joining;

import com.selvovo.artifacts.schema.Field;

import java.util.Set;

public class UnresolvedLinksException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnresolvedLinksException(Set<Field<?>> fields) {
		// A null set fails in checkNotNull while the message is built. An empty set passes that
		// step and is then rejected with IllegalArgumentException.
		super(createMessage(checkNotNull(fields)));

		checkArgument(!fields.isEmpty());
	}

	private static String createMessage(Set<Field<?>> fields) {
		return format("Unable to find associated artifact for the following fields: {0}",
				fields.stream().map(field -> field.logIdentity()).sorted().collect(joining(", ")));
	}
}
