/*
 * Sends an already built Email; the caller supplies all content and addresses.
 */
package com.selvovo.hub.notification.mail;

import org.simplejavamail.email.Email;

public interface EmailService {

    public void send(Email email);

}
