/*
 * Runtime exception for an LDAP connection failure, always carrying its cause.
 */
package com.selvovo.hub.scripting.js.exceptions;

public class LdapConnectException extends LdapException {

	private static final long serialVersionUID = 1L;

	public LdapConnectException(Throwable cause) {
		super(cause);
	}

}
