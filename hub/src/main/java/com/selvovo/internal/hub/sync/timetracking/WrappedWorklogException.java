/*
 * Combines several worklog-related exceptions into one unchecked exception.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Predicates;

import java.util.List;
import java.util.stream.Collectors;

/**
 * An exception that is an aggregation of other exceptions associated with worklogs.
 */
public class WrappedWorklogException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrappedWorklogException(List<Exception> exceptions) {
		// Duplicate messages are removed and nulls are dropped before joining with ". ", so an
		// empty or all-null list leaves only the prefix text.
		super("The following error(s) occurred when processing worklogs: "
				+ exceptions.stream().map((exception) -> {
					return exception.getMessage();
				}).distinct().filter(Predicates.notNull()).collect(Collectors.joining(". ")));
		// Each original is attached as suppressed so its stack trace is kept.
		exceptions.stream().forEach((exception) -> addSuppressed(exception));
	}

}
