/*
 * Reads and writes the stored LicenseServerSettings record through the configuration persistence
 * service obtained once in the constructor. Both operations address the record through the same
 * singleton predicate. retrieve turns a NotFoundException into an empty Optional, and store tries
 * an update first and falls back to a create when nothing is stored yet.
 */
package com.selvovo.hub.license.flexlm;

import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationPredicates;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class LicenseServerSettingsService {

    /**
     * Shared by retrieve and store so that both always address the same record.
     */
    private static final ConfigurationPredicate<LicenseServerSettings> PREDICATE = ConfigurationPredicates.singleton();
    private final ConfigurationPersistenceService<LicenseServerSettings> configurationService;

    @Inject
    LicenseServerSettingsService(ConfigurationManagementService configurationManagementService) {
        configurationService = configurationManagementService
                .getConfigurationPersistenceService(LicenseServerSettings.class);
    }

    /**
     * Absent settings give Optional.empty() rather than an exception; FlexLMTokenLicenseFactory
     * calls get() on the result, which then throws NoSuchElementException.
     */
    public Optional<LicenseServerSettings> retrieve() {
        try {
            return Optional.of(configurationService.retrieve(PREDICATE));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    public void store(@NonNull LicenseServerSettings settings) {
        try {
            // On first use nothing is stored, so update throws NotFoundException and the same
            // settings are created instead.
            configurationService.update(PREDICATE, settings);
        } catch (NotFoundException e) {
            configurationService.create(PREDICATE, settings);
        }
    }
}
