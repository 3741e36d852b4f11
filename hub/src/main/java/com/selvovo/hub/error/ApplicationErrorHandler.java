/*
 * Template for turning an exception into an ApplicationError: create() rejects null, then hands
 * the exception to the subclass's createApplicationError.
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Handle an exception and create an {@link ApplicationError}
 */
public abstract class ApplicationErrorHandler {

    public ApplicationError create(final Throwable exception) {
        checkNotNull(exception, "Must provide an exception");
        return createApplicationError(exception);
    }

    protected abstract ApplicationError createApplicationError(final Throwable exception);
}
