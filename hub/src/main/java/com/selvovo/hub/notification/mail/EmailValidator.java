/*
 * Checks email settings and built Email messages, recording each problem as an error on a
 * ValidationStatus rather than throwing. The server-settings check runs the settings' own
 * validation and then parses each to address, the from address and the SMTP host name. It collects
 * all of this in a fresh status and merges that into the caller's status at the end. The message
 * check writes straight into the given status. Both share the address and host helpers, which also
 * log each failure at trace level.
 */
package com.selvovo.hub.notification.mail;

import com.google.common.base.Preconditions;
import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.settings.EmailSettings;

import java.text.MessageFormat;
import java.util.Optional;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.simplejavamail.email.Email;
import org.simplejavamail.internal.util.MiscUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Utility to validate email text and settings.
 * 
 */
@Component
public class EmailValidator {

    private final Logger logger;

    public EmailValidator() {
        this(LoggerFactory.getLogger(EmailValidator.class));
    }

    EmailValidator(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    /**
     * Validate email server settings with no testing email.
     * 
     * @param emailSettings
     *            the data to validate
     * @param status
     *            status to update
     */
    public void validateServerSettings(EmailSettings emailSettings, ValidationStatus status) {
        // Errors collect here first, so the trace message below reflects only these checks and not
        // errors the caller's status already held.
        ValidationStatus newStatus = new ValidationStatus();

        emailSettings.validate(newStatus);

        Optional<String> toEmailAddressesText = emailSettings.getTo();
        // The to text can hold several addresses, and each one extracted from it is checked
        // separately; with no to value, nothing is checked here.
        if (!toEmailAddressesText.isEmpty()) {
            for (String address : MiscUtil.extractEmailAddresses(toEmailAddressesText.get())) {
                validateEmailAddress(address, newStatus);
            }
        }
        // An absent from address is still checked, as empty text, rather than skipped.
        validateEmailAddress(emailSettings.getFrom().orElse(""), newStatus);

        emailSettings.getSmtpServer().ifPresent(smtpServer -> validateHostname(smtpServer, newStatus));
        if (!newStatus.isError()) {
            logger.trace("Mail settings validation passed");
        }

        status.merge(newStatus);
    }

    /**
     * A host passes if it parses either as a domain name or as an IP literal; for example "::1"
     * fails the domain parse but is accepted as IPv6. Only when both parses fail is a single error
     * added, quoting both messages and using the domain failure as its cause.
     */
    void validateHostname(String hostname, ValidationStatus status) {
        try {
            InternetDomainName.from(hostname);
        } catch (IllegalArgumentException domainExc) {
            try {
                InetAddresses.forString(hostname);
            } catch (IllegalArgumentException ipExc) {
                String message = MessageFormat.format("Invalid hostname \"{0}\": {1}; {2}", hostname,
                        domainExc.getMessage(), ipExc.getMessage());
                logger.trace(message);
                status.addError(message, domainExc);
            }
        }
    }

    /**
     * Validate Email content.
     * 
     * @param email
     *            the data to validate
     * @param status
     *            status to update
     */
    public void validateEmail(Email email, ValidationStatus status) {
        // A missing recipient list adds an error, but checking still goes on to the sender
        // address.
        if (email.getRecipients().isEmpty()) {
            logger.trace("No email recipients provided");
            status.addError("Must provide recipients");
        }

        email.getRecipients().forEach(recipient -> {
            validateEmailAddress(recipient.getAddress(), status);
        });

        validateEmailAddress(email.getFromRecipient().getAddress(), status);
    }

    /**
     * The constructor and validate() both throw AddressException on a bad address; the error
     * carries the parser's message and the exception itself.
     */
    public void validateEmailAddress(String address, ValidationStatus status) {
        try {
            new InternetAddress(address).validate();
        } catch (AddressException e) {
            logger.trace(MessageFormat.format("Malformed email address \"{0}\"", address), e);
            status.addError(MessageFormat.format("Malformed email address \"{0}\": {1}", address, e.getMessage()), e);
        }
    }
}
