/*
 * A ConnectorException subtype that carries only a message and adds no state or behaviour.
 */
package com.selvovo.connector.hp.nga.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaInactiveSharedSpaceException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpNgaInactiveSharedSpaceException(String message) {
		super(message);
	}

}
