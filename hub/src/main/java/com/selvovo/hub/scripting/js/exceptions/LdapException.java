/*
 * Unchecked base exception for LDAP failures; the constructor rejects a null cause with a
 * NullPointerException.
 */
package com.selvovo.hub.scripting.js.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

public class LdapException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LdapException(Throwable cause) {
		super(checkNotNull(cause, "Must provide cause"));
	}
}
