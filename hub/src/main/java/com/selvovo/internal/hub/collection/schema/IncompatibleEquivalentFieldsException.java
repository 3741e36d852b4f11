/*
 * Unchecked exception that DefaultRepositoryCollectionSchemaService catches to invalidate the
 * collection cache and retry once.
 */
package com.selvovo.internal.hub.collection.schema;

class IncompatibleEquivalentFieldsException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IncompatibleEquivalentFieldsException(String message) {
		super(message);
	}
}
