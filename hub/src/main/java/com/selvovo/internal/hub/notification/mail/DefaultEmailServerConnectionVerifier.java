/*
 * Checks email server settings in two stages: validation by EmailValidator, then a live connection
 * attempt through a mailer built by MailerFactory. Both stages report into one ValidationStatus
 * returned to the caller, and a MailException from the connection becomes an error entry instead
 * of propagating.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.mail.EmailServerConnectionVerifier;
import com.selvovo.hub.notification.mail.EmailValidator;
import com.selvovo.hub.notification.settings.EmailSettings;

import javax.inject.Inject;

import org.simplejavamail.MailException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultEmailServerConnectionVerifier implements EmailServerConnectionVerifier {

    private final EmailValidator validator;

    private final MailerFactory mailerFactory;

    private final Logger logger;

    @Inject
    DefaultEmailServerConnectionVerifier(EmailValidator validator, MailerFactory mailerFactory) {
        // The logger is named after the interface, not this class.
        this(validator, mailerFactory, LoggerFactory.getLogger(EmailServerConnectionVerifier.class));
    }

    DefaultEmailServerConnectionVerifier(EmailValidator validator, MailerFactory mailerFactory, Logger logger) {
        this.validator = checkNotNull(validator);
        this.mailerFactory = checkNotNull(mailerFactory);
        this.logger = checkNotNull(logger);
    }

    @Override
    public ValidationStatus testConnection(EmailSettings settings) {
        ValidationStatus status = new ValidationStatus();
        validator.validateServerSettings(settings, status);

        // Invalid settings return before any mailer is built, so no connection is tried.
        if (status.isError()) {
            return status;
        }

        try {
            mailerFactory.create(settings).testConnection();
        } catch (MailException e) {
            logger.trace("Mail connection test failed", e);
            // The exception message becomes the error text, and the exception is kept with it.
            status.addError(e.getMessage(), e);
        }

        if (!status.isError()) {
            logger.trace("Mail connection test passed");
        }

        return status;
    }

}
