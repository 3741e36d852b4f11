/*
 * Thrown by SynchronizationCreationLocks when waiting for a creation lock exceeds its timeout;
 * carries a fixed message.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.services.exceptions.ProcessingLockUnavailableException;

public class SynchronizationCreationLockUnavailableException extends ProcessingLockUnavailableException {

    private static final long serialVersionUID = 1L;

    public SynchronizationCreationLockUnavailableException() {
        super("The creation lock could not be obtained for this integration.");
    }
}
