/*
 * Sends an email with either the stored or the given settings: settings and email are validated
 * first, then a mailer is built from the settings and the send runs inside
 * EmailClientFaultBarrier. Validation problems surface as ValidationException before any mailer
 * exists; a MailException during sending is turned by the barrier into EmailException or
 * EmailAuthenticationException.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.mail.EmailService;
import com.selvovo.hub.notification.mail.EmailValidator;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;

import org.simplejavamail.email.Email;
import org.simplejavamail.mailer.Mailer;
import org.springframework.stereotype.Component;

@Component
public class DefaultEmailService implements EmailService {

    private final EmailSettingsService emailSettingsService;

    private final EmailValidator validator;

    private final MailerFactory mailerFactory;

    private final EmailClientFaultBarrier faultBarrier;

    @Inject
    public DefaultEmailService(EmailSettingsService emailSettingsService, EmailValidator validator,
            MailerFactory mailerFactory, EmailClientFaultBarrier faultBarrier) {
        this.emailSettingsService = checkNotNull(emailSettingsService);
        this.validator = checkNotNull(validator);
        this.mailerFactory = checkNotNull(mailerFactory);
        this.faultBarrier = checkNotNull(faultBarrier);
    }

    @Override
    public void send(Email email) {
        EmailSettings settings = emailSettingsService.retrieve();
        send(settings, email);
    }

    public void send(EmailSettings settings, Email email) {
        // Validate email settings & email.
        validateSettingsAndEmail(settings, email);

        // A new mailer is built for every send from the settings passed in.
        Mailer mailer = mailerFactory.create(settings);
        // The lambda defers the actual send to the barrier, which maps mail failures.
        faultBarrier.execute(() -> send(mailer, email));
    }

    void send(Mailer mailer, Email email) {
        mailer.sendMail(email);
    }

    /**
     * Server settings and email are checked into one status before throwing, so a single
     * ValidationException reports problems of both kinds.
     */
    void validateSettingsAndEmail(EmailSettings settings, Email email) throws ValidationException {
        ValidationStatus status = new ValidationStatus();
        validator.validateServerSettings(settings, status);
        validator.validateEmail(email, status);
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

}
