/*
 * Declares the error types for partition replacement changes. Each constant builds its ErrorType
 * once in its constructor through ErrorTypes, then answers every ErrorType method through that
 * stored delegate. ARTIFACT_HANDLE_CHANGE_IN_PROGRESS is the error named by
 * ArtifactHandleChangeProcess.TYPE. The provider in this package exposes all the constants.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Contains errors that can occur as part of processing an artifact handle change.
 * 
 */
public enum ArtifactHandleChangeProcessErrorType implements ErrorType {

    /**
     * The code is passed as a number, and getCode returns the String form the delegate gives.
     */
    ARTIFACT_HANDLE_CHANGE_IN_PROGRESS(
            66001,
            "Tasktop Integration Hub is currently updating its operational data with a "
                    + "collection's project replacements.",
            ErrorImpact.BLOCKS_SERVICES, null),

    /**
     * Shares its message text with the artifact constant and differs only in its code.
     */
    PERSON_HANDLE_CHANGE_IN_PROGRESS(
            66002,
            "Tasktop Integration Hub is currently updating its operational data with a "
                    + "collection's project replacements.",
            ErrorImpact.BLOCKS_SERVICES, null),

    /**
     * This is the only constant tied to an exception class, and the only one whose impact is
     * UNKNOWN instead of BLOCKS_SERVICES.
     */
    CHANGE_CANNOT_BE_APPLIED_DUE_TO_MISSING_FIELDS(
            66003,
            "Project replacement cannot be applied because the handle schema is missing fields from the builder schema.",
            ErrorImpact.UNKNOWN, HandleSchemaMismatchException.class);

    private ErrorType delegate;

    ArtifactHandleChangeProcessErrorType(long code, String message, ErrorImpact impact,
            @Nullable Class<? extends Throwable> exceptionType) {
        // All three constants are created with severity OK, whatever their impact, and each passes
        // itself to ErrorTypes along with its settings.
        delegate = ErrorTypes.createErrorType(Status.Severity.OK, code, impact, message, this, exceptionType);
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
