/*
 * Unchecked exception for a failed credentials store; its message is the fixed prefix followed by
 * the cause's message, and it keeps the cause.
 */
package com.selvovo.internal.hub.security;

import java.text.MessageFormat;

public class CredentialsStorageException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CredentialsStorageException(Exception e) {
        super(MessageFormat.format("Failed to store credentials: {0}",
                                   e.getMessage()),
              e);
    }
}
