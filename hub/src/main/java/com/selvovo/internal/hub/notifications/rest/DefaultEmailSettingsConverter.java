/*
 * Converts email settings to and from REST entities through the shared entity marshaller, using
 * the protocol options provider in both directions. Incoming entities are built into new settings.
 * When the client sent a password secret with no value, the stored password is put back, but only
 * if the SMTP server matches the stored one.
 */
package com.selvovo.internal.hub.notifications.rest;

import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsBuilder;
import com.selvovo.hub.notification.settings.EmailSettingsFields;
import com.selvovo.hub.notification.settings.EmailSettingsService;
import com.selvovo.internal.hub.notifications.rest.model.RestEmailSettings;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestSecretString;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultEmailSettingsConverter implements EmailSettingsConverter {

    private final EmailSettingsService emailSettingsService;
    private final EntityMarshaller entityMarshaller;

    @Inject
    DefaultEmailSettingsConverter(EmailSettingsService emailSettingsService, EntityMarshaller entityMarshaller) {
        this.emailSettingsService = emailSettingsService;
        this.entityMarshaller = entityMarshaller;
    }

    @Override
    public RestEmailSettings convertFromEmailSettings(EmailSettings settings) {

        // The options strategy ties the settings to the protocol options provider, so the
        // marshalled entity carries options as well as values; the hosted path marshals without
        // options.
        RestEntity restEntity = entityMarshaller.toRestEntity(settings, OptionsStrategy.withOptions(settings,
                new EmailSettingsFields.EmailSettingsProtocolOptionsProvider()));

        return RestEmailSettings.fromRestEntity(restEntity);
    }

    @Override
    public EmailSettings convertToEmailSettings(RestEntity restSettings) {
        EmailSettingsBuilder builder = EmailSettings.builder();
        entityMarshaller.marshalToMutableEntity(restSettings, builder,
                new EmailSettingsFields.EmailSettingsProtocolOptionsProvider());

        EmailSettings settings = builder.create();

        // A secret without a value means the client kept the stored password,
        // which only applies to the SMTP server it was stored for
        if (passwordIsUnchanged(restSettings)) {
            EmailSettings storedSettings = emailSettingsService.retrieve();
            // The whole server value is compared, and if it differs the stored password is not
            // carried over, so the settings keep whatever password the request produced.
            if (storedSettings.getSmtpServer().equals(settings.getSmtpServer())) {
                EmailSettingsBuilder withStoredPassword = settings.copy();
                // If no password is stored, the copy keeps the password the request produced.
                storedSettings.getPassword().ifPresent(withStoredPassword::password);
                settings = withStoredPassword.create();
            }
        }
        return settings;
    }

    /**
     * A missing password attribute returns false, so leaving the field out never pulls in the
     * stored password; only a secret that is present but has no value returns true.
     */
    private boolean passwordIsUnchanged(RestEntity entity) {
        Object passwordPayload = entity.getAttribute(EmailSettingsFields.PASSWORD_FIELD.getIdentity());
        if (passwordPayload == null) {
            return false;
        }
        RestSecretString password = RestSecretString.fromPayload(passwordPayload);

        return !password.valueIsAvailable();
    }
}
