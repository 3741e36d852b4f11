/*
 * Builds a bracketed, comma-separated placeholder list with one ? per element, so three elements
 * give (?,?,?); the element values are ignored.
 */
package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.stream.Collectors;

public class SqlMultiParameterStringProvider {

	public static String toParameterString(List<?> list) {
		Preconditions.checkNotNull(list, "must provide list");
		// An empty list throws rather than returning ().
		Preconditions.checkState(!list.isEmpty(), "list must not be empty");
		return list.stream().map(element -> "?").collect(Collectors.joining(",", "(", ")"));
	}

	private SqlMultiParameterStringProvider() {
	}
}
