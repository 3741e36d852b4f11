package com.selvovo.connector.intland.codebeamer.rest.v3;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * This exception gets thrown if there is no REST API 3 endpoint detected behind the configured REST URI.
 */
public class CodebeamerV3ApiNotFoundException extends ConnectorException {

	private static final long serialVersionUID = -9017168619711406619L;

	/**
	 * The message is empty; the exception type alone signals that no V3 endpoint was found.
	 */
	public CodebeamerV3ApiNotFoundException(){
		super("");
	}
}
