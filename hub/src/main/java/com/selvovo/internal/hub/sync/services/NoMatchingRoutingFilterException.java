/*
 * Unchecked exception with a caller-supplied message, constructible only from within this package.
 */
package com.selvovo.internal.hub.sync.services;

public class NoMatchingRoutingFilterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    NoMatchingRoutingFilterException(String message) {
        super(message);
    }
}
