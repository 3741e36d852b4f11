/*
 * Error types for security failures; the single constant, CRYPTOGRAPHY_ERROR, forwards every
 * ErrorType method to a delegate built by ErrorTypes with error severity and its own code, impact
 * and message.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum SecurityErrorType implements ErrorType {
    CRYPTOGRAPHY_ERROR(60001l,
            "Error initializing password encryption.",
            ErrorImpact.BLOCKS_SERVICES);

    private ErrorType delegate;

    private SecurityErrorType(long code, String message, ErrorImpact impact) {
        // The delegate is created in the constructor, so it exists as soon as the constant does;
        // the constant itself is passed in along with code, impact and message.
        delegate = ErrorTypes.createErrorType(Status.Severity.ERROR, code, impact, message, this, null);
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
