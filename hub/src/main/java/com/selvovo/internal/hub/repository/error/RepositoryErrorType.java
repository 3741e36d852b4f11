/*
 * Defines the repository error types, each with a severity, a numeric code, an impact, a default
 * message and, for most, the exception type that maps to it. Every ErrorType method forwards to a
 * delegate that the constructor builds with ErrorTypes.createErrorType.
 */
package com.selvovo.internal.hub.repository.error;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ProxyAuthenticationFailedException;
import com.selvovo.artifacts.exceptions.UnsatisfiedConnectorRequirementsException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;

import org.eclipse.jdt.annotation.Nullable;

public enum RepositoryErrorType implements ErrorType {

	/**
	 * Each constant has its own code; the executor error handler compares error codes against the
	 * connection-disabled code.
	 */
	CONNECTOR_REQUIREMENTS_UNSATISFIED(Status.Severity.ERROR, 61001L, ErrorImpact.BLOCKS_SERVICES,
			"Connector is missing requirements.", UnsatisfiedConnectorRequirementsException.class),

	REPOSITORY_AUTHENTICATION_FAILED(Status.Severity.ERROR, 61101L, ErrorImpact.BLOCKS_SERVICES,
			"Connection credentials were not accepted by the repository.", AuthenticationFailedException.class),

	PROXY_AUTHENTICATION_FAILED(Status.Severity.ERROR, 61102L, ErrorImpact.SUSPENDS_SERVICES,
			"Connection HTTP proxy credentials were not accepted by the repository.",
			ProxyAuthenticationFailedException.class),

	REPOSITORY_SETTINGS_INVALID(Status.Severity.ERROR, 61103L, ErrorImpact.UNKNOWN,
			"Connection settings are invalid."),

	API_LIMIT_EXCEEDED(Status.Severity.ERROR, 61104L, ErrorImpact.SUSPENDS_SERVICES,
			"Tasktop Integration Hub is unable to communicate with this repository as it is experiencing high server load.",
			ApiLimitExceededException.class),

	/**
	 * This is the only constant with OK severity. Together with REPOSITORY_SETTINGS_INVALID, it is
	 * one of two constants that name no exception type.
	 */
	PAST_REPOSITORY_BACKOFF(Status.Severity.OK, 61105L, ErrorImpact.UNKNOWN,
			"This message is to notify you that Tasktop Integration Hub has exceeded the allowed rate limit of the target repository. Any events that did not get processed will automatically be retried and processed upon subsequent attempts."),

	REPOSITORY_CONNECTION_DISABLED(Status.Severity.ERROR, 61106L,
			ErrorImpact.UNKNOWN, "Repository Connection disabled.",
			RepositoryConnectionDisabledException.class);

	/**
	 * Assigned once in the constructor; every getter reads from it.
	 */
	private ErrorType delegate;

	/**
	 * Used by the constants that name no exception; it passes null as the exception type.
	 */
	private RepositoryErrorType(Severity severity, long code, ErrorImpact impact, String message) {
		delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, null);
	}

	private RepositoryErrorType(Severity severity, long code, ErrorImpact impact, String message,
			Class<? extends Throwable> exceptionType) {
		// Passes the constant itself along with the exception class that maps to it.
		delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
	}

	@Override
	public String getCode() {
		// The long code given at construction comes back here as a String formed by the delegate.
		return delegate.getCode();
	}

	@Override
	public String getMessage() {
		return delegate.getMessage();
	}

	@Override
	public Severity getSeverity() {
		return delegate.getSeverity();
	}

	@Override
	public ErrorImpact getImpact() {
		return delegate.getImpact();
	}

	@Override
	public RichText getDetailedMessage() {
		return delegate.getDetailedMessage();
	}

	@Override
	public @Nullable
	Class<? extends Throwable> getExceptionType() {
		return delegate.getExceptionType();
	}
}
