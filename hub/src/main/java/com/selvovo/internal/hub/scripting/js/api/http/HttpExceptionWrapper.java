/*
 * Turns an IOException into an unchecked one so request code can rethrow it without declaring
 * checked exceptions.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Wraps IO exceptions into an unchecked exception.
 */
class HttpExceptionWrapper {

	/**
	 * Falls back to toString when getMessage is null, so the result always has a message; the
	 * original stays as cause.
	 */
	static UncheckedIOException wrap(IOException e) {
		return new UncheckedIOException(
				MoreObjects.firstNonNull(e.getMessage(), e.toString()),
				e);
	}

	private HttpExceptionWrapper() {
	}
}
