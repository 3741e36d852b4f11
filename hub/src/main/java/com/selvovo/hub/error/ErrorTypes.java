/*
 * Static factories for ErrorType: two shared defaults, plus DefaultErrorType instances built from
 * a severity, numeric code and message, with a detailed text that is either given directly or
 * loaded from a resource.
 */
package com.selvovo.hub.error;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.internal.hub.error.DefaultApplicationErrorType;
import com.selvovo.internal.hub.error.DefaultErrorType;
import com.selvovo.internal.hub.error.RichTextResources;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ErrorTypes {

    public static final ErrorType unexpectedException() {
        return DefaultApplicationErrorType.UNEXPECTED_EXCEPTION;
    }

    public static final ErrorType outOfMemoryError() {
        return DefaultApplicationErrorType.OUT_OF_MEMORY;
    }

    /**
     * Impact is fixed at UNKNOWN and no exception type is set, so ApplicationErrorFactory.create
     * rejects types made here.
     */
    public static ErrorType createErrorType(final Status.Severity severity, final long code, final String message,
            final RichText detailedMessage) {
        return new DefaultErrorType(severity, code, ErrorImpact.UNKNOWN, message, detailedMessage, null);
    }

    public static ErrorType createErrorType(final Status.Severity severity, final long code, final String message,
            final RichText detailedMessage, final @Nullable Class<? extends Throwable> exceptionType) {
        return new DefaultErrorType(severity, code, ErrorImpact.UNKNOWN, message, detailedMessage, exceptionType);
    }

    /**
     * Only this overload lets the caller choose the impact.
     */
    public static ErrorType createErrorType(final Status.Severity severity, final long code, final ErrorImpact impact,
            final String message, final Enum<? extends ErrorType> enumConstant,
            final @Nullable Class<? extends Throwable> exceptionType) {
        return new DefaultErrorType(severity, code, impact, message, loadDetailedMessage(enumConstant), exceptionType);
    }

    private static RichText loadDetailedMessage(final Enum<? extends ErrorType> enumConstant) {
        // The resource name comes from the constant's name, so DISK_FULL gives
        // messages/DISK_FULL.textile, looked up with the enum's declaring class rather than any
        // constant-specific subclass.
        return RichTextResources.loadTextile(enumConstant.getDeclaringClass(),
                MessageFormat.format("messages/{0}.textile", enumConstant.name()));
    }

    private ErrorTypes() {
    }
}
