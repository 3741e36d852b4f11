package com.selvovo.connector.clarizen.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception thrown to indicate invalid values were passed to Clarizen for work items.
 */
public class ClarizenInvalidFieldException extends ConnectorException {

	/**
	 * Thrown when Clarizen answers with the InvalidField error code.
	 */
	private static final long serialVersionUID = 1L;

	public ClarizenInvalidFieldException(String msg) {
		super(msg);
	}

}
