/*
 * Checked exception used as the cause when a Tosca type has no supported option.
 */
package com.selvovo.connector.tricentis.tosca.options;

public class ToscaUnsupportedTypeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ToscaUnsupportedTypeException() {
		super("Type is not supported");
	}
}
