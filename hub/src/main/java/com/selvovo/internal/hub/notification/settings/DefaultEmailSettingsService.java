/*
 * Stores the single email settings entity through the inherited single-entity settings support,
 * which gets its persistence from the configuration management service. The update method
 * validates first and throws before anything is written if validation reports an error. The delete
 * method does not remove storage; it overwrites it with freshly built default settings. The
 * protected overrides supply the hooks the base class calls: default creation, conversion of
 * stored settings to a builder working copy and back, and a validity check.
 */
package com.selvovo.internal.hub.notification.settings;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.SingletonEntitySettingsService;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsBuilder;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultEmailSettingsService extends
        SingletonEntitySettingsService<EmailSettings, EmailSettingsBuilder> implements EmailSettingsService {

    @Inject
    public DefaultEmailSettingsService(ConfigurationManagementService configurationManagementService) {
        // The null check runs inside the supplier, so it fires when the base class asks for the
        // persistence service.
        super(() -> Preconditions.checkNotNull(configurationManagementService)
                .getConfigurationPersistenceService(EmailSettings.class));
    }

    @Override
    public void update(EmailSettings emailSettings) {
        Preconditions.checkNotNull(emailSettings, "Must provide emailSettings");
        // Validation must come first so that invalid settings are rejected with
        // ValidationException and never reach updateSettings.
        validate(emailSettings);
        updateSettings(emailSettings);
    }

    @Override
    public EmailSettings retrieve() {
        return retrieveSettings();
    }

    @Override
    public void delete() {
        // Resetting stores the empty-builder defaults in place of the current settings instead of
        // leaving nothing stored.
        updateSettings(createDefaultSettings());
    }

    @Override
    protected EmailSettings createDefaultSettings() {
        return EmailSettings.builder().create();
    }

    @Override
    protected EmailSettingsBuilder toWorkingCopy(EmailSettings currentSettings) {
        return currentSettings.copy();
    }

    @Override
    protected EmailSettings create(EmailSettingsBuilder workingEntity) {
        return workingEntity.create();
    }

    @Override
    protected void checkValid(EmailSettings entity) {
        entity.validate();
    }

    /**
     * Throws a ValidationException if the provided emailConfiguration does not validate
     * 
     * @param emailConfiguration
     *            must not be null
     * @throws ValidationException
     *             if the provided configuration is invalid
     */
    private void validate(EmailSettings emailConfiguration) {
        ValidationStatus validationStatus = emailConfiguration.validate();
        // A status whose isError is false lets the settings through to storage.
        if (validationStatus.isError()) {
            throw new ValidationException(validationStatus);
        }
    }

}
