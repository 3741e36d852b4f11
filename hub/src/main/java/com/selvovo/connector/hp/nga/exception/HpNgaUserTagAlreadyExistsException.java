/*
 * A ConnectorException subtype whose only member is a constructor passing the message upward.
 */
package com.selvovo.connector.hp.nga.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaUserTagAlreadyExistsException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpNgaUserTagAlreadyExistsException(String message) {
		super(message);
	}

}
