/*
 * Maps between the flat API model RestApiEmailSettings and the service EmailSettings by way of the
 * attribute-based RestEmailSettings that DefaultEmailSettingsConverter produces and consumes.
 * toRest converts the service settings to that attribute form, then reads each field out by its
 * identity. toService builds an attribute form from default settings, writes every API field into
 * it and converts it back. Password and protocol also need translating between the secret-string
 * and option wrappers and the API's own types.
 */
package com.selvovo.internal.hub.notifications.rest.internalapi;

import static com.selvovo.hub.notification.settings.EmailSettingsFields.PASSWORD_FIELD;
import static com.selvovo.hub.notification.settings.EmailSettingsFields.PROTOCOL_FIELD;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettings.Protocol;
import com.selvovo.hub.notification.settings.EmailSettingsFields;
import com.selvovo.internal.hub.notifications.rest.DefaultEmailSettingsConverter;
import com.selvovo.internal.hub.notifications.rest.model.RestApiEmailSettings;
import com.selvovo.internal.hub.notifications.rest.model.RestEmailSettings;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestSecretString;
import com.selvovo.services.rest.model.api.RestApiSecretString;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RestApiEmailSettingsConverter {

    /**
     * Performs the real conversion between EmailSettings and attribute-based RestEmailSettings;
     * this class only reshapes that form.
     */
    private final DefaultEmailSettingsConverter emailSettingsConverter;

    @Inject
    RestApiEmailSettingsConverter(DefaultEmailSettingsConverter emailSettingsConverter) {
        this.emailSettingsConverter = emailSettingsConverter;
    }

    public RestApiEmailSettings toRest(EmailSettings service) {
        // Attributes are read by field identity, and each must hold the type requested below or
        // getAttribute throws.
        RestEmailSettings rest = emailSettingsConverter.convertFromEmailSettings(service);

        String toAddresses = getAttribute(rest, EmailSettingsFields.TO_ADDRESSES_FIELD, String.class);
        String fromAddress = getAttribute(rest, EmailSettingsFields.FROM_ADDRESS_FIELD, String.class);
        String subjectPrefix = getAttribute(rest, EmailSettingsFields.SUBJECT_PREFIX_FIELD, String.class);
        String tasktopUrl = getAttribute(rest, EmailSettingsFields.TASKTOP_URL_FIELD, String.class);
        Long frequency = getAttribute(rest, EmailSettingsFields.FREQUENCY_FIELD, Long.class);
        String username = getAttribute(rest, EmailSettingsFields.USERNAME_FIELD, String.class);
        // Password and protocol are held as wrapper types in attribute form and are unwrapped by
        // helpers.
        RestApiSecretString password = getPassword(rest);
        String smtpServer = getAttribute(rest, EmailSettingsFields.SMTP_SERVER_FIELD, String.class);
        Long smtpPort = getAttribute(rest, EmailSettingsFields.SMTP_PORT_FIELD, Long.class);
        Long connectionTimeout = getAttribute(rest, EmailSettingsFields.CONNECTION_TIMEOUT_FIELD, Long.class);
        Protocol protocol = getProtocol(rest);
        Boolean notificationsActive = getAttribute(rest, EmailSettingsFields.NOTIFICATIONS_ACTIVE_FIELD, Boolean.class);

        return new RestApiEmailSettings(toAddresses, fromAddress, subjectPrefix, tasktopUrl, frequency, username,
                password, smtpServer, smtpPort, connectionTimeout, protocol, notificationsActive);
    }

    public EmailSettings toService(RestApiEmailSettings rest) {
        // Converting default settings gives an attribute object of the expected shape. Every field
        // listed below is then overwritten, with null where the API field is absent.
        RestEmailSettings restSettings = emailSettingsConverter.convertFromEmailSettings(EmailSettings.builder()
                .create());

        setAttribute(restSettings, EmailSettingsFields.TO_ADDRESSES_FIELD, rest.getToAddresses());
        setAttribute(restSettings, EmailSettingsFields.FROM_ADDRESS_FIELD, rest.getFromAddress());
        setAttribute(restSettings, EmailSettingsFields.SUBJECT_PREFIX_FIELD, rest.getSubjectPrefix());
        setAttribute(restSettings, EmailSettingsFields.TASKTOP_URL_FIELD, rest.getTasktopUrl());
        setAttribute(restSettings, EmailSettingsFields.FREQUENCY_FIELD, rest.getFrequency());
        setAttribute(restSettings, EmailSettingsFields.USERNAME_FIELD, rest.getUsername());
        setAttribute(restSettings, EmailSettingsFields.PASSWORD_FIELD, getAndConvertPassword(rest));
        setAttribute(restSettings, EmailSettingsFields.SMTP_SERVER_FIELD, rest.getSmtpServer());
        setAttribute(restSettings, EmailSettingsFields.SMTP_PORT_FIELD, rest.getSmtpPort());
        setAttribute(restSettings, EmailSettingsFields.CONNECTION_TIMEOUT_FIELD, rest.getConnectionTimeout());
        setAttribute(restSettings, EmailSettingsFields.PROTOCOL_FIELD, getAndConvertProtocol(rest));
        setAttribute(restSettings, EmailSettingsFields.NOTIFICATIONS_ACTIVE_FIELD, rest.areNotificationsActive());

        // Conversion back to EmailSettings happens only after all fields have been set.
        return emailSettingsConverter.convertToEmailSettings(restSettings);
    }

    private <T> T getAttribute(RestEntity entity, Field<?> field, Class<T> classOfAttribute) {
        // Class.cast passes null through and throws ClassCastException when the stored value has
        // another type.
        return classOfAttribute.cast(entity.getAttribute(field.getIdentity()));
    }

    private @Nullable RestApiSecretString getPassword(RestEmailSettings settings) {
        // Both the empty flag and the value are carried across, so a client can tell an empty
        // secret from a missing password, which comes back as null.
        return Optional.ofNullable(getAttribute(settings, PASSWORD_FIELD, RestSecretString.class))
                .map(
                        string -> new RestApiSecretString(string.isEmpty(), string.getValue()))
                .orElse(null);
    }

    private @Nullable Protocol getProtocol(RestEmailSettings settings) {
        // A missing option yields null. Protocol.valueOf throws IllegalArgumentException if the
        // option value is not exactly the name of an enum constant.
        return Optional.ofNullable(getAttribute(settings, PROTOCOL_FIELD, RestOption.class))
                .map(RestOption::getValue)
                .map(Protocol::valueOf)
                .orElse(null);
    }

    private void setAttribute(RestEmailSettings settings, Field<?> field, @Nullable Object value) {
        // Null values are passed straight to the entity.
        settings.setAttribute(field.getIdentity(), value);
    }

    private @Nullable RestSecretString getAndConvertPassword(RestApiEmailSettings apiSettings) {
        // A missing password becomes null rather than an empty secret.
        if (apiSettings.getPassword() == null) {
            return null;
        }

        RestApiSecretString apiSecretString = apiSettings.getPassword();

        // A given value takes precedence; without one, only the empty flag is carried. For
        // example, an API secret with no value and isEmpty true becomes new
        // RestSecretString(true).
        return apiSecretString.getValue() != null ? new RestSecretString(apiSecretString.getValue())
                : new RestSecretString(apiSecretString.isEmpty());
    }

    private @Nullable RestOption getAndConvertProtocol(RestApiEmailSettings apiSettings) {
        // The enum name fills both RestOption arguments, so a constant named X gives new
        // RestOption("X", "X"), which getProtocol reverses through valueOf.
        return Optional.ofNullable(
                apiSettings.getProtocol())
                .map(p -> new RestOption(p.name(), p.name()))
                .orElse(null);
    }
}
