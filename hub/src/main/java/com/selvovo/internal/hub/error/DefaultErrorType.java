/*
 * Holds one immutable error type: severity, a formatted code, impact, short and detailed messages,
 * and an optional exception class. The constructor validates every required argument and turns the
 * numeric code into its text form through ErrorCodeFormatter.
 */
package com.selvovo.internal.hub.error;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.internal.hub.error.ErrorCodeFormatter.format;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;

import org.eclipse.jdt.annotation.Nullable;

public class DefaultErrorType implements ErrorType {

    private final Severity severity;
    private final String code;
    private final ErrorImpact impact;
    private final String message;
    private final RichText detailedMessage;
    @Nullable
    private final Class<? extends Throwable> exceptionType;

    public DefaultErrorType(Severity severity, long code, ErrorImpact impact, String message,
            RichText detailedMessage, @Nullable Class<? extends Throwable> exceptionType) {
        this.severity = checkNotNull(severity, "Must provide a severity");
        // Severity is null-checked on the line above before format uses it; format also rejects
        // code <= 0, so WARNING with 12 gives CCRRTT-0012W while 0 fails.
        this.code = format(severity, code);
        this.impact = checkNotNull(impact, "Must provide an impact");
        this.message = checkNotNull(message, "Must provide a message");
        this.detailedMessage = checkNotNull(detailedMessage, "Most provide a detailed message");
        // May stay null; ExceptionToErrorTypeMapper skips types without an exception class.
        this.exceptionType = exceptionType;
        // Emptiness checks run after the null checks, so a null message fails with the null-check
        // message rather than here.
        checkArgument(!message.isEmpty(), "message must not be empty");
        checkArgument(!detailedMessage.isEmpty(), "detailedMessage must not be empty");
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Severity getSeverity() {
        return severity;
    }

    @Override
    public ErrorImpact getImpact() {
        return impact;
    }

    @Override
    public RichText getDetailedMessage() {
        return detailedMessage;
    }

    @Override
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        return exceptionType;
    }

    @Override
    public String toString() {
        // Labels the output with the ErrorType interface name and leaves out impact, detailed
        // message and exception type.
        return MoreObjects.toStringHelper(ErrorType.class)
                .add("code", code)
                .add("severity", severity)
                .add("message", message)
                .toString();
    }

}
