package com.selvovo.connector.ptc.integrity.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * A connector exception when soap fault with unspecified cause is returned
 * 
 * 
 */
public class IntegritySoapFaultException extends ConnectorException {

    private static final long serialVersionUID = 1L;

    /**
     * Raised when a SOAP fault matches none of the known patterns; the message holds the
     * serialized fault details.
     */
    public IntegritySoapFaultException(String message) {
        super(message);
    }

}
