/*
 * A ConnectorException subtype built either from a message alone or from a message plus the cause
 * that led to it.
 */
package com.selvovo.connector.hp.nga;

import com.selvovo.artifacts.exceptions.ConnectorException;

public class HpNgaNoHistoryAvailableException extends ConnectorException{

	private static final long serialVersionUID = 1L;

	public HpNgaNoHistoryAvailableException(String message) {
		super(message);
	}
	
	public HpNgaNoHistoryAvailableException(String message, Throwable cause){
	    super(message, cause);
	}
}
