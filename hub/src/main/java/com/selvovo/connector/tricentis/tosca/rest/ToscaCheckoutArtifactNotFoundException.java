/*
 * Connector exception for checkout requests whose target object is not found; it carries the
 * server's status phrase as its message.
 */
package com.selvovo.connector.tricentis.tosca.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class ToscaCheckoutArtifactNotFoundException extends ConnectorException {
	private static final long serialVersionUID = 1L;

	public ToscaCheckoutArtifactNotFoundException(String message) {
		super(message);
	}
}
