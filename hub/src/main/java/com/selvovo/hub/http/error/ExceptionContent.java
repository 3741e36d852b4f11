package com.selvovo.hub.http.error;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class which stores exception, convertible into JSON and cached for a while. Intended usage is to be able to display
 * cached exception information in the UI allowing users to report issues with the logged out stack trace.
 */
public class ExceptionContent extends RestErrorResponse {
    /**
     * The stack is null unless stack inclusion is enabled, and it is hidden from the API schema.
     */
    @Schema(hidden = true)
    @Nullable
    private final String stack;

    /**
     * Transient, so the Throwable is left out of serialization and Gson output and only reaches
     * local callers.
     */
    private final transient Optional<Throwable> cause;

    /**
     * Stamps the current time as the creation date.
     */
    public static ExceptionContent create(@Nullable Throwable cause, String errorCode, String message,
            @Nullable String stackTrace, String detailedMessage) {
        return new ExceptionContent(cause, new java.util.Date(), errorCode, message, detailedMessage, stackTrace);
    }

    /**
     * See create methods instead
     */
    ExceptionContent(@Nullable Throwable cause, Date created, String code, String message, String detailedMessageHtml,
            @Nullable String stackTrace) {
        super(created, code, message, detailedMessageHtml);
        this.stack = stackTrace;
        this.cause = Optional.ofNullable(cause);
    }

    @Nullable
    public String getStack() {
        return stack;
    }

    public Optional<Throwable> getCause() {
        return cause;
    }
}
