/*
 * Supplies a comparator that orders application errors by their creation timestamp, oldest first;
 * the class itself cannot be instantiated.
 */
package com.selvovo.internal.hub.error;

import com.selvovo.hub.error.ApplicationError;

import java.util.Comparator;

class ApplicationErrorOrdering {

    public static Comparator<ApplicationError> byCreatedAscending() {
        // @formatter:off
        return (e1, e2) -> {
            return e1.getCreated().compareTo(e2.getCreated());
        };
        // @formatter:on
    }

    private ApplicationErrorOrdering() {

    }
}
