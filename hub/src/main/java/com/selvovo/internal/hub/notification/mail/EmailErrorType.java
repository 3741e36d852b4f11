/*
 * Defines the email error types the hub can report, each constant fixing a severity, a numeric
 * code, an impact, a message and the exception class that signals it. Each constant builds its
 * delegate once in the constructor, and every getter forwards to that delegate.
 */
package com.selvovo.internal.hub.notification.mail;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum EmailErrorType implements ErrorType {

	SEND_EMAIL_FAILED(Severity.ERROR, 21001L, ErrorImpact.SUSPENDS_SERVICES,
			"An unexpected error occurred while sending an email.", EmailException.class),

	AUTHENTICATION_FAILED(Severity.ERROR, 21002L, ErrorImpact.BLOCKS_SERVICES,
			"Failed to authenticate with the email server.", EmailAuthenticationException.class),;
	private ErrorType delegate;

	private EmailErrorType(Severity severity, long code, ErrorImpact impact, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		// The constant itself is passed along with its values, so the created delegate is tied to
		// this enum value rather than being a free-standing error type.
		delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
	}

	@Override
	public String getCode() {
		return delegate.getCode();
	}

	@Override
	public String getMessage() {
		return delegate.getMessage();
	}

	@Override
	public RichText getDetailedMessage() {
		return delegate.getDetailedMessage();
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
	@Nullable
	public Class<? extends Throwable> getExceptionType() {
		return delegate.getExceptionType();
	}
}
