/*
 * Lists the validation and runtime errors of the data stream, each with a severity, a numeric
 * code, a message and an optional exception type. Every constant builds a delegate error type once
 * in its constructor and forwards each interface method to it, so the enum adds no behavior of its
 * own.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.selvovo.artifacts.Status.Severity.ERROR;
import static com.selvovo.hub.error.ErrorTypes.createErrorType;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;

import org.eclipse.jdt.annotation.Nullable;

public enum DataErrorType implements ErrorType {
	ANALYTICS_INTEGRATION_MUST_HAVE_DATA_COLLECTION(ERROR, 10004,
			"Enterprise Data Stream Integration must have exactly one target SQL Collection.", null),
	ANALYTICS_INTEGRATION_MUST_HAVE_SOURCE_COLLECTION(ERROR, 10005,
			"Enterprise Data Stream Integration must have a source Collection.", null),

	ANALYTICS_INTEGRATION_DATA_COLLECTION_MUST_HAVE_MAPPING(ERROR, 10006,
			"Enterprise Data Stream Integration target Collection must have appropriate mapping.", null),
	ANALYTICS_INTEGRATION_SOURCE_COLLECTION_MUST_BE_SOURCE_OF_MODEL(ERROR, 10007,
			"Enterprise Data Stream Integration source Collection must provide the correct model.", null),
	ANALYTICS_INTEGRATION_DATA_COLLECTION_MUST_HAVE_ONE_PARTITION(ERROR, 10008,
			"Enterprise Data Stream Integration target Collection must have exactly one project.", null),

	/**
	 * Only this constant carries an exception type, tying the error to
	 * MissingRequiredColumnException. The others pass null.
	 */
	ANALYTICS_INTEGRATION_MISSING_REQUIRED_DATABASE_COLUMN(ERROR, 10009,
			"Enterprise Data Stream Integration is missing required column.", MissingRequiredColumnException.class);

	private ErrorType delegate;

	private DataErrorType(Severity severity, long code, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		// Impact is always UNKNOWN, and the constant itself is passed along with its values. Codes
		// run from 10004 to 10009 and are distinct.
		delegate = createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this, exceptionType);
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

	@Nullable
	@Override
	public Class<? extends Throwable> getExceptionType() {
		return delegate.getExceptionType();
	}
}
