/*
 * Runs a command and turns any MailException it throws into EmailAuthenticationException when the
 * direct cause is AuthenticationFailedException, and otherwise into a plain EmailException; other
 * exceptions pass through unchanged.
 */
package com.selvovo.internal.hub.notification.mail;

import javax.mail.AuthenticationFailedException;

import org.simplejavamail.MailException;
import org.springframework.stereotype.Component;

@Component
class EmailClientFaultBarrier {

    public void execute(Runnable command) {
        try {
            command.run();
        } catch (MailException e) {
            if (e.getCause() instanceof AuthenticationFailedException) {
                throw new EmailAuthenticationException(e);
            }
            throw new EmailException(e);
        }
    }

}
