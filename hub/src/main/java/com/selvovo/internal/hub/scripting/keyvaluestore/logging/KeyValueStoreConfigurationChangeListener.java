/*
 * Keeps key value store masking current after configuration changes. The configuration system
 * invokes configurationChanged as a listener, and the work is handed to
 * KeyValueStoreMaskingContributor.updateFilter. No state is held beyond the two injected
 * collaborators.
 */
package com.selvovo.internal.hub.scripting.keyvaluestore.logging;

import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.configuration.ConfigurationManagementService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Refreshes the key value store masking filter whenever a complete (non-partial) configuration change occurs.
 */
@Component
public class KeyValueStoreConfigurationChangeListener implements ConfigurationChangeListener {

    private final KeyValueStoreMaskingContributor maskingContributor;
    private final ConfigurationManagementService configurationManagementService;

    @Inject
    KeyValueStoreConfigurationChangeListener(KeyValueStoreMaskingContributor maskingContributor,
            ConfigurationManagementService configurationManagementService) {
        this.maskingContributor = maskingContributor;
        this.configurationManagementService = configurationManagementService;
    }

    @Override
    public void configurationChanged() {
        // A partial configuration is skipped, and the filter keeps its current contents until a
        // change arrives for which isPartial returns false.
        if (!configurationManagementService.isPartial()) {
            maskingContributor.updateFilter();
        }
    }
}
