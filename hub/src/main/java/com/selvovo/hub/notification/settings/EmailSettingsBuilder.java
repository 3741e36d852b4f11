/*
 * Mutable counterpart of EmailSettings: each setter writes one schema attribute and returns the
 * builder for chaining, and create() wraps the current attributes in a new EmailSettings with the
 * same schema. A builder starts in one of two ways. It is either fresh, with a new schema and
 * defaults for the timeout, subject prefix and frequency, or it is seeded from existing settings
 * through EmailSettings.copy().
 */
package com.selvovo.hub.notification.settings;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public class EmailSettingsBuilder extends MutableEntity {

    EmailSettingsBuilder() {
        super(EmailSettingsFields.createSchema());
        // The timeout and frequency setters reject null, so these two required fields stay filled
        // for their checked getters.
        setAttribute(EmailSettingsFields.CONNECTION_TIMEOUT_FIELD, EmailSettings.DEFAULT_CONNECTION_TIMEOUT);
        setAttribute(EmailSettingsFields.SUBJECT_PREFIX_FIELD, EmailSettings.DEFAULT_SUBJECT_PREFIX);
        setAttribute(EmailSettingsFields.FREQUENCY_FIELD, EmailSettings.DEFAULT_FREQUENCY);
    }

    protected EmailSettingsBuilder(EmailSettings emailSettings) {
        // Seeds the builder from the given settings; a null argument fails with the given message.
        super(Preconditions.checkNotNull(emailSettings, "Must provide emailSettings"));
    }

    public EmailSettings create() {
        return new EmailSettings(getSchema(), this);
    }

    /** From address. */
    public EmailSettingsBuilder from(String address) {
        setAttribute(EmailSettingsFields.FROM_ADDRESS_FIELD, address);
        return this;
    }

    /** To addresses. */
    public EmailSettingsBuilder to(@Nullable String addresses) {
        setAttribute(EmailSettingsFields.TO_ADDRESSES_FIELD, addresses);
        return this;
    }

    /** Username attribute. */
    public EmailSettingsBuilder username(String username) {
        setAttribute(EmailSettingsFields.USERNAME_FIELD, username);
        return this;
    }

    /** Password attribute. */
    public EmailSettingsBuilder password(@Nullable String password) {
        setAttribute(EmailSettingsFields.PASSWORD_FIELD, password);
        return this;
    }

    /** SMTP server address. */
    public EmailSettingsBuilder smtpServer(String smtpAddress) {
        setAttribute(EmailSettingsFields.SMTP_SERVER_FIELD, smtpAddress);
        return this;
    }

    /** SMTP server port. */
    public EmailSettingsBuilder smtpPort(long port) {
        // Boxed to Long to match the field's type; EmailSettings narrows it back to an int when it
        // is read.
        setAttribute(EmailSettingsFields.SMTP_PORT_FIELD, port);
        return this;
    }

    public EmailSettingsBuilder connectionTimeout(Duration connectionTimeout) {
        Preconditions.checkNotNull(connectionTimeout, "Must provide connectionTimeout");
        setAttribute(EmailSettingsFields.CONNECTION_TIMEOUT_FIELD, connectionTimeout);
        return this;
    }

    public EmailSettingsBuilder tasktopUrl(URI url) {
        setAttribute(EmailSettingsFields.TASKTOP_URL_FIELD, url);
        return this;
    }

    public EmailSettingsBuilder notificationsActive(boolean active) {
        setAttribute(EmailSettingsFields.NOTIFICATIONS_ACTIVE_FIELD, active);
        return this;
    }

    public EmailSettingsBuilder subjectPrefix(@Nullable String prefix) {
        setAttribute(EmailSettingsFields.SUBJECT_PREFIX_FIELD, prefix);
        return this;
    }

    public EmailSettingsBuilder protocol(EmailSettings.Protocol protocol) {
        // Stores the constant's name, which getProtocol reads back with valueOf.
        setAttribute(EmailSettingsFields.PROTOCOL_FIELD, ValueWithLabel.create(protocol.toString()));
        return this;
    }

    public EmailSettingsBuilder frequency(Duration frequency) {
        Preconditions.checkNotNull(frequency, "Must provide frequency");
        setAttribute(EmailSettingsFields.FREQUENCY_FIELD, frequency);
        return this;
    }
}
