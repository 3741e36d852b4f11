/*
 * Replaces the stored configuration with one supplied as a serialized string. The input is
 * deserialized, its integrations are disabled and its security settings are swapped for those
 * currently held by the security settings service. The result is then re-serialized, written to
 * storage and loaded through a reload. When a configuration transaction is active, the import is
 * also recorded in it, tagged with a fresh random id. The record is a removal of every currently
 * stored entity followed by the creation of every imported one.
 */
package com.selvovo.internal.services.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationImportService;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.configuration.spi.ReloadableConfigurationManagementService;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionMetadata;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.security.settings.SecuritySettingsService;
import com.selvovo.internal.services.configuration.serialization.ConfigurationTransformer;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationImportService implements ConfigurationImportService {

    private final ConfigurationSerializationService configurationSerializer;
    private final ConfigurationStorageService configurationStorage;
    private final ReloadableConfigurationManagementService reloadableConfigurationManagementService;
    private final ConfigurationTransformer configurationTransformer;
    private final SecuritySettingsService securitySettingsService;
    private final ConfigurationTransactionService configurationTransactionService;

    /**
     * The collaborators are stored exactly as given, with no null checks.
     */
    public DefaultConfigurationImportService(ConfigurationSerializationService configurationSerializer,
            ConfigurationStorageService configurationStorage,
            ReloadableConfigurationManagementService reloadableConfigurationManagementService,
            ConfigurationTransformer configurationTransformer, SecuritySettingsService securitySettingsService,
            ConfigurationTransactionService configurationTransactionService) {
        this.configurationSerializer = configurationSerializer;
        this.configurationStorage = configurationStorage;
        this.reloadableConfigurationManagementService = reloadableConfigurationManagementService;
        this.configurationTransformer = configurationTransformer;
        this.securitySettingsService = securitySettingsService;
        this.configurationTransactionService = configurationTransactionService;
    }

    @Override
    public void importConfiguration(String serializedConfiguration) {
        // A null input fails here with this message before any parsing or storage happens.
        checkNotNull(serializedConfiguration, "Must provide a configuration");
        Configuration transformedConfiguration = null;
        // Any runtime failure from the deserializer is rethrown as a validation exception that
        // carries the original message. Malformed input therefore surfaces as a validation error,
        // and storage is never touched.
        try {
            transformedConfiguration = configurationSerializer.deserialize(serializedConfiguration);
        } catch (RuntimeException e) {
            throw ValidationStatus.builder().add("Invalid configuration file. {0}", e, e.getMessage()).toException();
        }
        // Both transformations run before tracking and storing. As a result, the transaction and
        // storage see the adjusted configuration, not the raw input.
        transformedConfiguration = configurationTransformer.disableIntegrations(transformedConfiguration);
        transformedConfiguration = configurationTransformer.replaceSecuritySettings(transformedConfiguration,
                securitySettingsService.retrieveSecuritySettings());

        // This must run before the storage update. The removal delta reads the current
        // configuration from storage, and after the update that read would return the imported
        // configuration instead.
        trackImport(transformedConfiguration);

        configurationStorage.update(configurationSerializer.serialize(transformedConfiguration));
        // Storage is written first and the reload follows, so the reload picks up the content just
        // stored.
        reloadableConfigurationManagementService.reloadConfiguration();
    }

    private void trackImport(Configuration newConfiguration) {
        // Without a current transaction nothing is recorded and the import continues unchanged.
        configurationTransactionService.getCurrentTransaction().ifPresent(transaction -> {
            ConfigurationTransactionMetadata metadata = new ConfigurationTransactionMetadata(
                    UUID.randomUUID().toString());
            transaction.setMetadata(metadata);

            // Together with the creation delta below, this describes the import as a full
            // replacement. For example, with 3 stored entities and 5 imported ones, 3 are recorded
            // as removed and 5 as created, even if some are identical.
            transaction.prepareConfigurationDeltaForStorage(ConfigurationDelta
                    .createWithRemovedElements(ImmutableList.copyOf(getCurrentConfiguration().getEntitiesByType()
                            .values()))
            );

            transaction.prepareConfigurationDeltaForStorage(ConfigurationDelta.createWithCreatedElements(
                    ImmutableList.copyOf(newConfiguration.getEntitiesByType().values())
            ));
        });

    }

    /**
     * Re-reads and deserializes the stored configuration on each call; no copy is cached.
     */
    private Configuration getCurrentConfiguration() {
        return configurationSerializer.deserialize(configurationStorage.retrieve());
    }

}
