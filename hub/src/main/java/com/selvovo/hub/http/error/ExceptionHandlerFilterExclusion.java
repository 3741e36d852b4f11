package com.selvovo.hub.http.error;

/**
 * Container class to hold the classes of exceptions to be excluded from handling by the {@link ExceptionHandlerFilter}.
 */
public class ExceptionHandlerFilterExclusion {
    /**
     * Exception subclasses also match, because the check uses instanceof.
     */
    private final Class<? extends Throwable> exception;

    public Class<? extends Throwable> getException() {
        return exception;
    }

    public ExceptionHandlerFilterExclusion(Class<? extends Throwable> exception) {
        this.exception = exception;
    }
}
