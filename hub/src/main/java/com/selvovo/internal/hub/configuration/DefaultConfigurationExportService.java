/*
 * Produces an exported configuration text by reading the stored serialized configuration,
 * deserializing it, passing it through the sanitization service, and serializing the sanitized
 * result again. Export itself writes nothing back to storage.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationExportService;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationExportService implements ConfigurationExportService {

    private final ConfigurationStorageService configurationStorage;
    private final ConfigurationSerializationService configurationSerializer;
    private final DefaultConfigurationSanitizationService configurationSanitizer;

    @Inject
    DefaultConfigurationExportService(ConfigurationStorageService configurationStorage, ConfigurationSerializationService configurationSerializer,
            DefaultConfigurationSanitizationService configurationSanitizer) {
        // Each dependency is null-checked so that faulty wiring fails at construction with a
        // NullPointerException instead of on the first export.
        this.configurationStorage = Preconditions.checkNotNull(configurationStorage);
        this.configurationSerializer = Preconditions.checkNotNull(configurationSerializer);
        this.configurationSanitizer = Preconditions.checkNotNull(configurationSanitizer);
    }

    @Override
    public String export() {
        Configuration configuration = configurationSerializer.deserialize(configurationStorage.retrieve());
        return configurationSerializer.serialize(configurationSanitizer.sanitize(configuration));
    }

}
