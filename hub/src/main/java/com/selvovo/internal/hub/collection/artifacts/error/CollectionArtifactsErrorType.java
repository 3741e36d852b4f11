/*
 * Defines the collection-artifact error types as enum constants. Each constant is built from a
 * severity, a numeric code, a message and an optional exception type. The constructor turns these
 * into a delegate through ErrorTypes.createErrorType, and every ErrorType query is answered by
 * forwarding to that delegate.
 */
package com.selvovo.internal.hub.collection.artifacts.error;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum CollectionArtifactsErrorType implements ErrorType {

	INVALID_ARTIFACT_MODEL_MAPPING(Severity.ERROR, 17002, "Collection model mapping is invalid.", null),

	INVALID_TEST_STEP_MODEL_MAPPING(Severity.ERROR, 17028, "Test step model mapping is invalid.", null),

	INVALID_WORKLOG_MODEL_MAPPING(Severity.ERROR, 17029, "Time entry model mapping is invalid.", null),

	;

	/**
	 * Set once in the constructor and read by every getter below, so the values reported come from
	 * the factory-built type.
	 */
	private ErrorType delegate;

	/**
	 * Used by all three constants; it fills in ErrorImpact.UNKNOWN and also passes the constant
	 * itself to the factory.
	 */
	CollectionArtifactsErrorType(Severity severity, long code, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		this.delegate = ErrorTypes.createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this, exceptionType);
	}

	/**
	 * Lets a constant choose its own impact instead of UNKNOWN.
	 */
	CollectionArtifactsErrorType(Severity severity, long code, ErrorImpact impact, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		this.delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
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
