/*
 * Unchecked exception holding a given cause, passed straight to RuntimeException without any null
 * check.
 */
package com.selvovo.hub.exceptions;

/**
 * Wraps a InterruptedException.
 */
public class HubInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HubInterruptedException(Throwable cause) {
        super(cause);
    }

}
