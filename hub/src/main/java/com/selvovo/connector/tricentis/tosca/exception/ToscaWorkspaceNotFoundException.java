/*
 * Connector exception that carries only a message. Its name ties it to a Tosca workspace that was
 * not found.
 */
package com.selvovo.connector.tricentis.tosca.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class ToscaWorkspaceNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public ToscaWorkspaceNotFoundException(String string) {
		super(string);
	}

}
