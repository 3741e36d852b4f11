/*
 * Builds an unchecked exception whose message names, by log identity, the source fields and target
 * fields that clashed during synchronization, formatting both sets into one MessageFormat text.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

public class RouteContainmentConflictException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RouteContainmentConflictException(Set<Field<?>> sourceFields, Set<Field<?>> targetFields) {
		super(createMessage(sourceFields, targetFields));
	}

	private static String createMessage(Set<Field<?>> sourceFields, Set<Field<?>> targetFields) {
		return MessageFormat.format(
				"A conflict was encountered when attempting to synchronize the following source fields: {0} and target fields: {1}",
				fieldNames(sourceFields), fieldNames(targetFields));
	}

	private static String fieldNames(Set<Field<?>> fields) {
		// Sorting keeps the message stable whatever order the set iterates in, and an empty set
		// yields an empty string, so its placeholder is left blank.
		return fields.stream().map(field -> field.logIdentity()).sorted().collect(Collectors.joining(", "));
	}

}
