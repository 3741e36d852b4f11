package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.configuration.ConfigurationManagementService;

/*
 * Configuration management service that supports forcing the in-memory representation of the configuration to be
 * reloaded.
 */
public interface ReloadableConfigurationManagementService extends ConfigurationManagementService {
    /**
     * Forces the in-memory representation of the configuration to be reloaded.
     */
    void reloadConfiguration();
}
