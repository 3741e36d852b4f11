/*
 * Connector exception that InnovatorResponseProcessor returns, with the server's message, for
 * ItemIsAlreadyLockedException errors.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class InnovatorArtifactUnlockedException extends ConnectorException {

    private static final long serialVersionUID = 1L;

    public InnovatorArtifactUnlockedException(String message) {
        super(message);
    }

}
