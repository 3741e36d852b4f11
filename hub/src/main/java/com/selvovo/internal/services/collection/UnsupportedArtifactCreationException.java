package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Thrown to indicate that artifact creation is not supported.
 */
public class UnsupportedArtifactCreationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * A null message fails immediately with a NullPointerException instead of producing an
     * exception without a message.
     */
    public UnsupportedArtifactCreationException(String message) {
        super(checkNotNull(message));
    }
}
