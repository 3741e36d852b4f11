/*
 * Builds a plain-text test message from email settings and hands it, together with those same
 * settings, to the default email service for delivery. The subject comes from the subject
 * provider, using the settings' prefix. The to and from addresses are read straight from the
 * settings' attributes. If either one is missing, the send stops with a validation error before
 * anything is sent.
 */
package com.selvovo.hub.notification.mail;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsFields;
import com.selvovo.internal.hub.notification.mail.DefaultEmailService;
import com.selvovo.internal.hub.notification.mail.NotificationEmailSubjectProvider;

import java.util.Optional;

import javax.inject.Inject;

import org.simplejavamail.email.Email;
import org.simplejavamail.email.EmailBuilder;
import org.springframework.stereotype.Component;

/**
 * A class to send test emails for validating email configuration.
 * 
 */
@Component
public class TestEmailSender {

    static final String TEST_EMAIL_CONTENT = "This email has been sent to manually validate the email configuration settings of Tasktop Integration Hub. In the future, Tasktop Integration Hub will send emails with this same subject line when Errors or Issues occur. Thank you for using Tasktop!";

    private final NotificationEmailSubjectProvider notificationEmailSubjectProvider;
    private final DefaultEmailService emailService;

    @Inject
    TestEmailSender(NotificationEmailSubjectProvider notificationEmailSubjectProvider, DefaultEmailService emailService) {
        this.notificationEmailSubjectProvider = notificationEmailSubjectProvider;
        this.emailService = emailService;
    }

    /**
     * Send a test email to the specified user via the specified connection settings.
     * 
     * @param emailSettings
     *            the settings containing the recipients and connection settings to use
     */
    public void sendTestEmail(EmailSettings emailSettings) {
        emailService.send(emailSettings, createTestEmail(emailSettings));
    }

    private Email createTestEmail(EmailSettings emailSettings) {
        // Builder arguments are evaluated in order, so when both addresses are missing the error
        // names the to field, as in "To Email Addresses must be provided".
        return EmailBuilder.startingBlank() //
                .withSubject(notificationEmailSubjectProvider.buildSubject(emailSettings.getSubjectPrefix())) //
                .to(getFromSettings(emailSettings, EmailSettingsFields.TO_ADDRESSES_FIELD)) //
                .from(getFromSettings(emailSettings, EmailSettingsFields.FROM_ADDRESS_FIELD)) //
                .withPlainText(TEST_EMAIL_CONTENT) //
                .buildEmail();
    }

    /**
     * Returns the raw attribute, so a to value may hold several addresses in one string. An absent
     * value throws the unchecked exception built from a status with one error, where the field's
     * label fills the {0} placeholder.
     */
    private String getFromSettings(EmailSettings emailSettings, Field<String> field) {
        return Optional.ofNullable(emailSettings.<String> getAttribute(field)).orElseThrow(
                () -> ValidationStatus.builder().add("{0} must be provided", field.getLabel()).toException());
    }

}
