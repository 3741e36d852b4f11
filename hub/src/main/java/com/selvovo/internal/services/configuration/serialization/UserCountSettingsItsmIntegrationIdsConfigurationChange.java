/*
 * Moves each user count settings element from excludedIntegrationIds to itsmIntegrationIds during
 * the upgrade from V_57 to V_58. Unlike the email and general settings changes, the key is read
 * from the top level of the element, not from its attributes object.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Rename the property 'excludedIntegrationIds' in user count settings to 'itsmIntegrationIds'.
 */
@Component
class UserCountSettingsItsmIntegrationIdsConfigurationChange extends VersionedConfigurationChange {
    private static final String EXCLUDED_INTEGRATION_IDS = "excludedIntegrationIds";
    private static final String ITSM_INTEGRATION_IDS = "itsmIntegrationIds";

    @Inject
    UserCountSettingsItsmIntegrationIdsConfigurationChange(ConfigurationModelService configurationModelService) {
        super(configurationModelService, ConfigurationVersion.V_57, ConfigurationVersion.V_58);
    }

    @Override
    protected void apply(ConfigurationModel configurationModel) {
        configurationModel.getConfigurationElements("com.selvovo.hub.user.count.settings").forEach(this::renameExcludedIntegrationIdsToItsmIntegrationIds);
    }

    private void renameExcludedIntegrationIdsToItsmIntegrationIds(JsonObject userCountSettings) {
        // Elements without the old key are skipped, so the change does nothing on configurations
        // that were already renamed.
        if (userCountSettings.has(EXCLUDED_INTEGRATION_IDS)) {
            JsonElement ids = userCountSettings.get(EXCLUDED_INTEGRATION_IDS);
            // An existing itsmIntegrationIds entry is overwritten by the old value.
            userCountSettings.add(ITSM_INTEGRATION_IDS, ids);
            userCountSettings.remove(EXCLUDED_INTEGRATION_IDS);
        }
    }
}
