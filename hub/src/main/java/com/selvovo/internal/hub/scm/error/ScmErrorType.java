/*
 * Catalogue of the integration's error types as enum constants, each holding a severity, a numeric
 * code, a message and an optional exception class. Each constructor builds a delegate through
 * ErrorTypes.createErrorType, with the impact fixed at UNKNOWN, and each getter shown here just
 * forwards to that delegate.
 */
package com.selvovo.internal.hub.scm.error;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.internal.hub.scm.exceptions.NoValidContainerException;

import org.eclipse.jdt.annotation.Nullable;

public enum ScmErrorType implements ErrorType {

	/**
	 * Codes 67000 and 67001 must stay distinct; the second has no associated exception class, so
	 * null is passed.
	 */
	NO_VALID_CONTAINER(
			Status.Severity.ERROR,
			67000L,
			"Target repository must contain valid containers for this integration.",
			NoValidContainerException.class), NO_CONFIGURED_TEXT_TO_ARTIFACT_LINK_TRANSFORMATION(
			Status.Severity.ERROR,
			67001L,
			"A field mapping must exist from a model String or Rich Text field to a target Relationship or Relationships field.",
			null);

	/**
	 * Assigned once, in the constructor, before any getter can run.
	 */
	private ErrorType delegate;

	private ScmErrorType(Status.Severity severity, long code, String message, @Nullable Class<? extends Throwable> exceptionType) {
		// Passing this ties the created error type back to its enum constant.
		delegate = ErrorTypes.createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this, exceptionType);
	}

	@Override
	public String getCode() {
		// The long code given to the constructor comes back as a String, converted by the
		// delegate.
		return delegate.getCode();
	}

	@Override
	public String getMessage() {
		return delegate.getMessage();
	}

	@Override
	public Status.Severity getSeverity() {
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
	public @Nullable Class<? extends Throwable> getExceptionType() {
		return delegate.getExceptionType();
	}
}
