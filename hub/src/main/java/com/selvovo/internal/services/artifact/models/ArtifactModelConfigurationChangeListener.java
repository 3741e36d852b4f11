/*
 * Seeds the built-in artifact models when it is told the configuration has changed. It acts only
 * if the configuration is not partial and at least one license is listed. An AtomicBoolean lets
 * the initializer run at most once per listener instance, even under repeated or concurrent
 * notifications.
 */
package com.selvovo.internal.services.artifact.models;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Listens for configuration changes and populates the default artifact models when those changes indicate that they
 * should be available.
 */
@Component
@RefreshOnApplicationRestart
public class ArtifactModelConfigurationChangeListener implements ConfigurationChangeListener {

    /**
     * Becomes true on the first eligible change and is never reset, so later changes do nothing,
     * even if that first run created no models.
     */
    private final AtomicBoolean hasInitializedModels = new AtomicBoolean();
    private final BuiltInArtifactModelConfigurationInitializer builtInArtifactModelConfigurationInitializer;
    private final LicenseService licenseService;
    private final ConfigurationManagementService configurationManagementService;

    @Inject
    ArtifactModelConfigurationChangeListener(
            BuiltInArtifactModelConfigurationInitializer builtInArtifactModelConfigurationInitializer,
            LicenseService licenseService, ConfigurationManagementService configurationManagementService) {
        this.builtInArtifactModelConfigurationInitializer = Preconditions
                .checkNotNull(builtInArtifactModelConfigurationInitializer);
        this.licenseService = Preconditions.checkNotNull(licenseService);
        this.configurationManagementService = configurationManagementService;
    }

    @Override
    public void configurationChanged() {
        // The partial check comes first, so the license list is not queried while the
        // configuration is partial.
        if (!configurationManagementService.isPartial() && hasLicense()) {
            initializeBuiltInArtifactModels();
        }
    }

    private void initializeBuiltInArtifactModels() {
        // getAndSet returns the old value atomically, so only the first caller sees false and
        // triggers initialization.
        if (!hasInitializedModels.getAndSet(true)) {
            builtInArtifactModelConfigurationInitializer.initializeBuiltInArtifactModels();
        }
    }

    private boolean hasLicense() {
        // Any listed license counts; an empty list means unlicensed.
        return !licenseService.list().isEmpty();
    }
}
