/*
 * A ConnectorException subtype that holds just a message and defines nothing else.
 */
package com.selvovo.connector.hp.nga.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaUserNotInContextException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpNgaUserNotInContextException(String message) {
		super(message);
	}

}
