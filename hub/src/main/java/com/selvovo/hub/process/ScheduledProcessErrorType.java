/*
 * Defines the error types for scheduled processes, each a WARNING-severity error built at enum
 * construction through ErrorTypes.createErrorType and held as a delegate to which all ErrorType
 * methods forward. Only the interrupted constant carries an exception type; the in-progress
 * constant passes null.
 */
package com.selvovo.hub.process;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.internal.hub.process.ScheduledProcessInterruptedException;

import org.eclipse.jdt.annotation.Nullable;

public enum ScheduledProcessErrorType implements ErrorType {
    SCHEDULED_PROCESS_IN_PROGRESS(66003, "A background job is currently in progress.", ErrorImpact.UNKNOWN),
    SCHEDULED_PROCESS_INTERRUPTED(66004, "Background job cancelled.", ErrorImpact.UNKNOWN, ScheduledProcessInterruptedException.class);
    /**
     * Set once per constant in the constructor; the enum passes itself as the owning type when
     * creating it.
     */
    private ErrorType delegate;

    ScheduledProcessErrorType(long code, String message, ErrorImpact impact) {
        // Used by SCHEDULED_PROCESS_IN_PROGRESS, the default error type of ProcessType's
        // factories.
        this(code, message, impact, null);
    }

    ScheduledProcessErrorType(long code, String message, ErrorImpact impact, @Nullable Class<? extends Throwable> exceptionType) {
        this.delegate = ErrorTypes.createErrorType(Status.Severity.WARNING, code, impact, message, this, exceptionType);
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
