/*
 * Error types for state-transfer imports. Each constant builds a delegate ErrorType from its
 * severity, numeric code, impact, message and optional exception type, and every ErrorType getter
 * forwards to that delegate. Both constants have ERROR severity and BLOCKS_SERVICES impact, and
 * neither names an exception type.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;

import org.eclipse.jdt.annotation.Nullable;

public enum StateTransferErrorType implements ErrorType {

    /**
     * Raised by MigrationStateImporter when any entry fails. The affected integrations shown with
     * it come from the error's cause context.
     */
    ARTIFACT_CAN_NOT_BE_UNMIGRATED(Status.Severity.ERROR,
            62001,
            "Tasktop Integration Hub migration rollback has failed, The affected integrations are displayed below.",
            ErrorImpact.BLOCKS_SERVICES, null),
    STATE_IMPORT_PROCESS_UNEXPECTED_EXCEPTION(Status.Severity.ERROR,
            62002,
            "Tasktop Integration Hub state import has failed.",
            ErrorImpact.BLOCKS_SERVICES, null);

    /**
     * Assigned once per constant in the constructor and never replaced.
     */
    private ErrorType delegate;

    private StateTransferErrorType(Status.Severity severity, long code, String message, ErrorImpact impact,
            @Nullable Class<? extends Throwable> exceptionType) {
        // The message goes after the impact here, unlike in the constructor. The constant itself
        // is passed as this, so the delegate can refer back to it.
        delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
    }

    @Override
    public String getCode() {
        // Returns a String although the constructor takes a long code; the delegate produces the
        // text.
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

    @Nullable
    @Override
    public Class<? extends Throwable> getExceptionType() {
        return delegate.getExceptionType();
    }

}
