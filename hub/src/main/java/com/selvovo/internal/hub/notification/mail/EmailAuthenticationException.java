package com.selvovo.internal.hub.notification.mail;

/**
 * Indicates an authentication failed while connecting to an email server
 */
public class EmailAuthenticationException extends EmailException {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps the mail library's exception so callers can tell authentication failures apart from
     * other send errors.
     */
    public EmailAuthenticationException(Exception cause) {
        super(cause);
    }

}
