/*
 * Builds an unchecked exception whose message names an unavailable service by its simple class
 * name, with or without a cause.
 */
package com.selvovo.hub.lifecycle.exceptions;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;

/**
 * Intended to indicate that a service is unavailable at present.
 */
public class ServiceUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceUnavailableException(final Class<?> serviceClass) {
        // A null class fails at once with a NullPointerException carrying "Must provide a service
        // class". A class named Foo gives the message "Service is unavailable: Foo".
        super(MessageFormat.format("Service is unavailable: {0}", Preconditions.checkNotNull(serviceClass,
                "Must provide a service class").getSimpleName()));
    }

    public ServiceUnavailableException(final Class<?> serviceClass, final Throwable cause) {
        super(MessageFormat.format("Service is unavailable: {0}", Preconditions.checkNotNull(serviceClass,
                "Must provide a service class").getSimpleName()), cause);
    }
}
