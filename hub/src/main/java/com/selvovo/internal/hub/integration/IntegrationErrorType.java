/*
 * Enumerates the error types specific to integrations, at present a single license-restriction
 * error. Each constant builds a delegate through ErrorTypes.createErrorType with ERROR severity
 * and forwards every ErrorType accessor to it. The enum therefore supplies only the code, impact,
 * message and optional exception class.
 */
package com.selvovo.internal.hub.integration;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum IntegrationErrorType implements ErrorType {
    /**
     * Error code 64001 with unknown impact; null is passed for the nullable exception type.
     */
    INTEGRATION_ENDPOINTS_VIOLATE_LICENSE_RESTRICTIONS(
            64001,
            ErrorImpact.UNKNOWN,
            "Integration cannot be used with the configured repositories due to a restriction in the license.",
            null);

    /**
     * Assigned once in the constructor; every accessor below reads only from it.
     */
    private ErrorType delegate;

    private IntegrationErrorType(long code, ErrorImpact impact, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        // The severity is fixed to ERROR for all constants, and the constant itself is passed
        // along with its own arguments.
        delegate = ErrorTypes.createErrorType(Status.Severity.ERROR, code, impact, message,
                this, exceptionType);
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
