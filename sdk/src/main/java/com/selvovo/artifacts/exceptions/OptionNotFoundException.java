package com.selvovo.artifacts.exceptions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * No option matches the given value.
 */
public class OptionNotFoundException extends ConnectorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message constructor; this exception has no default message.
	 */
	public OptionNotFoundException(@Nullable String message) {
		super(message);
	}
}
