package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Turns failures of a connector's operations into connector exceptions. The connector names its converter through
 * {@link AbstractArtifactConnector#getExceptionConverterClass()}.
 */
public class ExceptionConverter {

	/**
	 * Carries a checked exception through code that only throws unchecked ones.
	 */
	private static final class CheckedExceptionWrapper extends RuntimeException {

		private static final long serialVersionUID = 1L;

		CheckedExceptionWrapper(Exception cause) {
			// Keeps the cause's message, so the wrapper reports the same text.
			super(cause.getMessage(), cause);
		}
	}

	/**
	 * The connector exception for the given failure, or null to keep the failure as it is.
	 */
	protected @Nullable ConnectorException convertException(Exception e) {
		return null;
	}

	/**
	 * Converts the failure, unwrapping one wrapped by {@link #wrapIfChecked(Exception)}. A failure that is not
	 * converted is returned as it is (still wrapped when checked).
	 */
	public RuntimeException convert(RuntimeException e) {
		// Unwrapped so convertException sees the checked exception itself, not the wrapper.
		Exception original = e instanceof CheckedExceptionWrapper ? (Exception) e.getCause() : e;
		ConnectorException converted = convertException(original);
		// An unconverted failure is returned as given, still wrapped when it was checked.
		return converted != null ? converted : e;
	}

	public static RuntimeException wrapIfChecked(Exception e) {
		// Unchecked exceptions pass through unchanged; only checked ones are wrapped.
		return e instanceof RuntimeException ? (RuntimeException) e : new CheckedExceptionWrapper(e);
	}
}
