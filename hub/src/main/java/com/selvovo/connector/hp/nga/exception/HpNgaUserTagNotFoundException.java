/*
 * A ConnectorException subtype that carries a message and, while being built, flags itself through
 * setTemporaryFailure.
 */
package com.selvovo.connector.hp.nga.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaUserTagNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpNgaUserTagNotFoundException(String message) {
		super(message);
		setTemporaryFailure(this);
	}

}
