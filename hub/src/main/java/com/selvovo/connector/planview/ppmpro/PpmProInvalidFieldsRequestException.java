package com.selvovo.connector.planview.ppmpro;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception to indicate that a particular request for fields cannot be met.
 */
public class PpmProInvalidFieldsRequestException extends ConnectorException {

    /**
     * Fixed serialization version for this field-less exception.
     */
    private static final long serialVersionUID = 1L;

    public PpmProInvalidFieldsRequestException(String message) {
        // The message is passed unchanged to ConnectorException.
        super(message);
    }
}
