/*
 * A ConnectorException subtype carrying a message, with no fields or logic beyond the superclass
 * constructor.
 */
package com.selvovo.connector.hp.nga.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaUserTagIsCaseInsensitiveDuplicateException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	public HpNgaUserTagIsCaseInsensitiveDuplicateException(String message) {
		super(message);
	}

}
