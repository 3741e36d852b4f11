package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Removes the repository-backoff-interval attribute from the settings.
 *
 * This configuration change is non-destructive: if the repository-backoff-interval is present, it will be discarded. If it is not present, it will not
 * be added.
 */
@Component
class RemoveRepositoryBackoffFromSettingsConfigurationChange extends VersionedConfigurationChange {
    private static final String ATTRIBUTES = "attributes";
    private static final String BACKOFF_INTERVAL = "repository-backoff-interval";

    @Inject
    RemoveRepositoryBackoffFromSettingsConfigurationChange(ConfigurationModelService configurationModelService) {
        super(configurationModelService, ConfigurationVersion.V_55, ConfigurationVersion.V_56);
    }

    @Override
    protected void apply(ConfigurationModel configurationModel) {

        // Every settings element is processed, and an empty list changes nothing.
        configurationModel.getConfigurationElements("com.selvovo.services.settings").forEach(this::removeBackoffInterval);
    }

    /**
     * Expects each settings element to have an "attributes" object; if it is absent, get returns
     * null and this call throws.
     */
    private void removeBackoffInterval(JsonObject settings) {
        JsonObject attributes = settings.get(ATTRIBUTES).getAsJsonObject();
        // Removing a missing key is a no-op, so settings without the interval pass through
        // unchanged.
        attributes.remove(BACKOFF_INTERVAL);
    }

}
