/*
 * Peels wrapper exceptions off a cause chain, following getCause while the current exception's
 * exact class is RuntimeException, ExecutionException or one of the caller's extra classes.
 */
package com.selvovo.hub.http.error;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ExceptionUnwrapper {

	private final static List<Class<? extends Exception>> DEFAULT_EXCEPTIONS_TO_UNWRAP = ImmutableList.of(
			RuntimeException.class, ExecutionException.class);

	public static Throwable unwrap(Throwable exception, List<Class<? extends Exception>> additionalExceptionsToUnwrap) {
		Throwable newException = exception;
		// Stops at the first exception that has no cause or has an unlisted class; e.g. a
		// RuntimeException holding an ExecutionException holding an IOException yields the
		// IOException.
		while (newException.getCause() != null && isUnwrappable(newException,additionalExceptionsToUnwrap)) {
			newException = newException.getCause();
		}

		return newException;
	}

	private static boolean isUnwrappable(Throwable cause,List<Class<? extends Exception>> additionalExceptionsToUnwrap) {
		return ImmutableSet.<Class<? extends Exception>>builder()
		.addAll(DEFAULT_EXCEPTIONS_TO_UNWRAP)
		.addAll(additionalExceptionsToUnwrap)
		.build()
		.contains(cause.getClass());
	}

	private ExceptionUnwrapper() {
	}
}
