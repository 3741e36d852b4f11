/*
 * Unchecked exception reporting that a collection's database table lacks a required column.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import java.text.MessageFormat;

public class MissingRequiredColumnException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MissingRequiredColumnException(String column, String collectionName) {
		// The collection name fills {0} and the column fills {1}, the reverse of the parameter
		// order.
		super(MessageFormat.format("Database table for collection {0} is missing required column {1}.",
				collectionName, column));
	}
}
