/*
 * A ConnectorException subtype built only from a message, so it never carries a cause.
 */
package com.selvovo.connector.hp.nga;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaHistoryLogException extends ConnectorException{

	private static final long serialVersionUID = 1L;

	public HpNgaHistoryLogException(String message) {
		super(message);
	}

}
