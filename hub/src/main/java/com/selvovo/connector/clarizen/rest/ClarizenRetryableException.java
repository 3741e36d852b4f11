package com.selvovo.connector.clarizen.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception thrown for the work item create process to notify that the operation should be attempted again.
 */
public class ClarizenRetryableException extends ConnectorException {

	/**
	 * Thrown only for upsert requests that fail with DuplicateKey or the busy-project message.
	 */
	private static final long serialVersionUID = 1L;

	public ClarizenRetryableException(String msg) {
		super(msg);
	}

}
