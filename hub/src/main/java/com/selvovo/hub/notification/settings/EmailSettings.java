/*
 * Holds the email notification settings as a schema-backed entity, built by EmailSettingsBuilder
 * and read through typed getters. Optional attributes come back wrapped in Optional. A few getters
 * fill in a fallback instead: an empty subject prefix, false for notifications and SMTP for the
 * protocol. To change the settings, call copy() to get a builder seeded from them, then call
 * create().
 */
package com.selvovo.hub.notification.settings;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.configuration.annotations.Label;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The administration settings for email integration.
 * 
 */
public class EmailSettings extends Entity {

    /**
     * These are the defaults the no-argument builder writes, which keeps the two required duration
     * fields filled from the start.
     */
    static final Duration DEFAULT_CONNECTION_TIMEOUT = Duration.create(60, TimeUnit.SECONDS);
    static final Duration DEFAULT_FREQUENCY = Duration.create(30, TimeUnit.MINUTES);
    static final String DEFAULT_SUBJECT_PREFIX = "[Tasktop]";

    /**
     * The protocol to use to send email.
     */
    public enum Protocol {
        SMTP, SMTPS, SMTP_STARTTLS
    }

    public static EmailSettingsBuilder builder() {
        return new EmailSettingsBuilder();
    }

    EmailSettings(Schema schema, EmailSettingsBuilder data) {
        super(schema, data);
    }

    public EmailSettingsBuilder copy() {
        return new EmailSettingsBuilder(this);
    }

    public Optional<String> getFrom() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.FROM_ADDRESS_FIELD));
    }

    public Optional<String> getSmtpServer() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.SMTP_SERVER_FIELD));
    }

    @Nullable
    public Integer getSmtpPort() {
        // The port is stored as a Long and narrowed with intValue(); an absent port yields null
        // rather than an Optional.
        return Optional.ofNullable(getAttribute(EmailSettingsFields.SMTP_PORT_FIELD)) //
                .map(Long::intValue) //
                .orElse(null);
    }

    public Optional<String> getUsername() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.USERNAME_FIELD));
    }

    public Optional<String> getPassword() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.PASSWORD_FIELD));
    }

    public Duration getConnectionTimeout() {
        // Read with the checked accessor because the field is required; the no-argument builder
        // gives it the 60-second default.
        return getAttributeChecked(EmailSettingsFields.CONNECTION_TIMEOUT_FIELD);
    }

    public String getSubjectPrefix() {
        // An absent prefix becomes empty text, so callers never see null.
        return Optional.ofNullable(getAttribute(EmailSettingsFields.SUBJECT_PREFIX_FIELD)).orElse("");
    }

    public Optional<URI> getTasktopUrl() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.TASKTOP_URL_FIELD));
    }

    /**
     * @return whether email notifications are active
     */
    public boolean isNotificationsActive() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.NOTIFICATIONS_ACTIVE_FIELD)).orElse(false);
    }

    public Optional<String> getTo() {
        return Optional.ofNullable(getAttribute(EmailSettingsFields.TO_ADDRESSES_FIELD));
    }

    public Duration getFrequency() {
        return getAttributeChecked(EmailSettingsFields.FREQUENCY_FIELD);
    }

    public Protocol getProtocol() {
        // The builder stores the constant's name via toString(), so SMTP_STARTTLS round-trips to
        // the same constant. An id that names no constant makes valueOf throw
        // IllegalArgumentException, and an absent value means plain SMTP.
        ValueWithLabel value = getAttribute(EmailSettingsFields.PROTOCOL_FIELD);
        if (value == null) {
            return Protocol.SMTP;
        }
        return Protocol.valueOf(value.getId());
    }

    @Label
    public String getLabel() {
        // Falls back to a fixed label when no server is set.
        return getSmtpServer().orElse("Email Settings");
    }

    @Override
    public boolean valueEquals(@Nullable Object obj) {
        return super.valueEquals(obj);
    }
}
