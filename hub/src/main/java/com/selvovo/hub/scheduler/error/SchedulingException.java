/*
 * Unchecked exception that wraps a required cause; a null cause throws NullPointerException from
 * the precondition check.
 */
package com.selvovo.hub.scheduler.error;

import com.google.common.base.Preconditions;

public class SchedulingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SchedulingException(Exception cause) {
        super(Preconditions.checkNotNull(cause));
    }

}
