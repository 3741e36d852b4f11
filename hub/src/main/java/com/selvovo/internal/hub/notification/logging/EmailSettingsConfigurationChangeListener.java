/*
 * Configuration change listener that rebuilds the email-settings masking filter after each
 * complete configuration change, so log masking tracks the current email secrets. Changes reported
 * while configurationManagementService is partial are ignored.
 */
package com.selvovo.internal.hub.notification.logging;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.configuration.ConfigurationManagementService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class EmailSettingsConfigurationChangeListener implements ConfigurationChangeListener {

    private final EmailSettingsMaskingContributor emailSettingsMaskingContributor;

    private final ConfigurationManagementService configurationManagementService;

    @Inject
    EmailSettingsConfigurationChangeListener(EmailSettingsMaskingContributor emailSettingsMaskingContributor,
            ConfigurationManagementService configurationManagementService) {
        this.emailSettingsMaskingContributor = checkNotNull(emailSettingsMaskingContributor);
        this.configurationManagementService = checkNotNull(configurationManagementService);
    }

    @Override
    public void configurationChanged() {
        // A partial change leaves the previous filter in place until a later, non-partial change
        // triggers updateFilter.
        if (!configurationManagementService.isPartial()) {
            emailSettingsMaskingContributor.updateFilter();
        }
    }

}
