/*
 * Enumerates the hub's built-in application error types, each with a numeric code, a message and,
 * for three of them, the exception class it stands for. Every constant builds one delegate
 * ErrorType through ErrorTypes.createErrorType, passing itself along, and each getter forwards to
 * that delegate.
 */
package com.selvovo.internal.hub.error;

import static com.selvovo.artifacts.Status.Severity.ERROR;
import static com.selvovo.hub.error.ErrorImpact.UNKNOWN;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ApplicationErrorMigrationFailedDueToDisabledRepositoryException;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum DefaultApplicationErrorType implements ErrorType {

    /**
     * Mapping Throwable.class means any exception type is assignable to this entry, so
     * ExceptionToErrorTypeMapper falls back to it when no narrower mapped class matches.
     */
    UNEXPECTED_EXCEPTION(1, "An unexpected error occurred.", Throwable.class),
    /**
     * With no exception type, ExceptionToErrorTypeMapper leaves this entry out, so it is never
     * picked from a thrown exception.
     */
    ERROR_SERVICE_TOO_MANY_ERRORS(2, "The maximum number of allowable errors has been reached.", null),
    OUT_OF_MEMORY(3, "The system has run out of memory.", OutOfMemoryError.class),

    APPLICATION_ERROR_MIGRATION_FAILED_DUE_TO_DISABLED_REPOSITORY(6,
            "Migration cannot be completed as there are errors related to disabled repositories.",
            ApplicationErrorMigrationFailedDueToDisabledRepositoryException.class),
    ;

    private ErrorType delegate;

    /**
     * Defaults the severity to ERROR; every constant here uses this form.
     */
    private DefaultApplicationErrorType(long code, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        this(code, ERROR, message, exceptionType);
    }

    private DefaultApplicationErrorType(long code, Severity severity, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        this.delegate = ErrorTypes.createErrorType(severity, code, UNKNOWN, message, this, exceptionType);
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

    @Override
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        return delegate.getExceptionType();
    }

}
