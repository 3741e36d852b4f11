package com.selvovo.connector.qasymphony.qtestmanager.exception;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Exception indicating that the "project users" API is not available for a project.
 */
public class QaSymphonyProjectUsersApiNotExistsException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause, so callers can report the missing API without
	 * wrapping another exception.
	 */
	public QaSymphonyProjectUsersApiNotExistsException(String message) {
		super(message);
	}

}
