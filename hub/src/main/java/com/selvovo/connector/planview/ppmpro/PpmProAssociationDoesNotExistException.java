package com.selvovo.connector.planview.ppmpro;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception indicating that an association does not exist.
 */
public class PpmProAssociationDoesNotExistException extends ConnectorException {

    /**
     * Fixed serialization version, kept at 1 while the class carries no fields of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message is passed unchanged to ConnectorException.
     */
    public PpmProAssociationDoesNotExistException(String message) {
        super(message);
    }

}
