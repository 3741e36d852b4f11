/*
 * Unchecked wrapper signalling that waiting for a persistence store migration was interrupted,
 * keeping the InterruptedException as its cause.
 */
package com.selvovo.internal.hub.migration;

public class PersistenceStoreMigrationCancelledException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    PersistenceStoreMigrationCancelledException(InterruptedException cause) {
        super(cause);
    }
}
