/*
 * Defines license error types as an enum, with an expired license as its only constant. Each
 * constant builds and keeps a delegate ErrorType from ErrorTypes with ERROR severity, and every
 * interface method forwards to that delegate.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;

import org.eclipse.jdt.annotation.Nullable;

public enum LicenseErrorType implements ErrorType {
    /**
     * Code 63001 with UNKNOWN impact; LicenseValidationRule overrides the impact to
     * BLOCKS_SERVICES on the errors it creates.
     */
    LICENSE_EXPIRED(63001, ErrorImpact.UNKNOWN, "Integration services cannot be started since the "
            + "current license has expired.", LicenseExpiredException.class);

    /**
     * Set once in the constructor, where the constant passes itself to the factory.
     */
    private ErrorType delegate;

    private LicenseErrorType(long code, ErrorImpact impact, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        delegate = ErrorTypes.createErrorType(Status.Severity.ERROR, code, impact, message, this, exceptionType);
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
