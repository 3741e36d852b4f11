/*
 * Defines the hub error types for artifact association problems as an enum. Each constant's
 * constructor builds an ErrorType delegate from its severity, code, impact, message and exception
 * type, and every getter forwards to that delegate.
 */
package com.selvovo.internal.hub.association;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum ArtifactAssociationErrorType implements ErrorType {
	/**
	 * Raised with code 22001 and a blocking impact, for association records whose artifact handles
	 * were unknown and were deleted during upgrade; it has no exception type.
	 */
	ARTIFACT_ASSOCIATION_CORRUPTION(
			Severity.ERROR,
			22001,
			ErrorImpact.BLOCKS_SERVICES,
			"Artifact Association records with unknown Artifact Handles found and deleted during upgrade.",
			null);
	private final ErrorType delegate;

	private ArtifactAssociationErrorType(final Severity severity, final long code, final ErrorImpact impact, final String message,
			@Nullable final Class<? extends Throwable> exceptionType) {
		// The delegate is built once per constant when the enum is initialised, and it is passed
		// the constant itself along with the other values.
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
