/*
 * Connector exception that carries only a message to mark a duplicate-key condition.
 */
package com.selvovo.connector.planview.ppmpro;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception indicating a duplicate key.
 */
public class PpmProDuplicateKeyException extends ConnectorException {
    private static final long serialVersionUID = 1L;

    public PpmProDuplicateKeyException(String message) {
        super(message);
    }

}
