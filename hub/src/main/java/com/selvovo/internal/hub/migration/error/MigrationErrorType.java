/*
 * Defines the migration error types. Each constant delegates every ErrorType property to an
 * instance built by ErrorTypes.createErrorType from its severity, code, message and matching
 * exception class, with the impact fixed to UNKNOWN.
 */
package com.selvovo.internal.hub.migration.error;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.internal.hub.migration.PersistenceStoreMigrationCancelledException;

import org.eclipse.jdt.annotation.Nullable;

public enum MigrationErrorType implements ErrorType {

	/**
	 * Warning severity with code 6, tied to PersistenceStoreMigrationCancelledException.
	 */
	PERSISTENCE_STORE_MIGRATION_CANCELLED(Status.Severity.WARNING, 6, "Upgrade data migration cancelled.",
			PersistenceStoreMigrationCancelledException.class)

	;

	private ErrorType delegate;

	private MigrationErrorType(Status.Severity severity, long code, String message,
			@Nullable Class<? extends Throwable> exceptionType) {
		// Passes the constant itself to the factory along with the fixed UNKNOWN impact, so
		// getImpact returns UNKNOWN for every constant.
		delegate = ErrorTypes.createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this, exceptionType);
	};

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
	public Status.Severity getSeverity() {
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
