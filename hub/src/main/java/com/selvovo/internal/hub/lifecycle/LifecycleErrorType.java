/*
 * Defines the lifecycle error types, each with a numeric code, severity and impact, and forwards
 * every ErrorType method to a delegate built from those values.
 */
package com.selvovo.internal.hub.lifecycle;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum LifecycleErrorType implements ErrorType {
    /**
     * The processing service manager raises this while the configuration is partial, building its
     * errors with BLOCKS_SERVICES impact.
     */
    PROCESSING_SERVICE_LIFECYCLE_SECURITY_NOT_INITALIZED(16001, Status.Severity.ERROR, ErrorImpact.UNKNOWN,
            "Services cannot be started until Tasktop Integration Hub security has been initialized.", null),

    /**
     * Passed to the executor shutdown service by the processing executor shutdown listener, and
     * reported as resolved by the start error resolver once a later start event arrives.
     */
    SERVICES_RESTART_LONGER_THAN_EXPECTED(16002, Status.Severity.WARNING, ErrorImpact.UNKNOWN,
            "The Tasktop Integration Hub services restart is taking longer than expected.", null);

    private ErrorType delegate;

    LifecycleErrorType(long code, Status.Severity severity, ErrorImpact impact, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        // The constant being built is itself passed to createErrorType with its code, severity,
        // impact, message and exception type. Neither constant sets an exception type.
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
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        return delegate.getExceptionType();
    }

}
