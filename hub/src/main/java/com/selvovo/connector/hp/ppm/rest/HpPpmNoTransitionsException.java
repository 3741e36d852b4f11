/*
 * Signals that the server reported no eligible actions for a request; the response processor
 * raises it for such 403 replies.
 */
package com.selvovo.connector.hp.ppm.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpPpmNoTransitionsException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpPpmNoTransitionsException(String message) {
		super(message);
	}

}
