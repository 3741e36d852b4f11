/*
 * Reads and writes the stored ActivitySettings through a configuration persistence service
 * obtained for that class when the component is built. Both operations use one singleton
 * predicate, so they address the same single entry.
 */
package com.selvovo.hub.activity;

import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationPredicates;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ActivitySettingsService {

    private static final ConfigurationPredicate<ActivitySettings> PREDICATE = ConfigurationPredicates.singleton();

    private final ConfigurationPersistenceService<ActivitySettings> configurationService;

    @Inject
    ActivitySettingsService(ConfigurationManagementService configurationManagementService) {
	configurationService = configurationManagementService
		.getConfigurationPersistenceService(ActivitySettings.class);
    }

    public ActivitySettings retrieve() {
	try {
	    return configurationService.retrieve(PREDICATE);
	} catch (NotFoundException e) {
	    // Nothing stored yet yields a default with the flag false; the default is not saved.
	    return newDefaultSettings();
	}
    }

    public void store(@NonNull ActivitySettings settings) {
	try {
	    // Update first and create only when no entry exists, so the first store creates the entry
	    // and later ones overwrite it.
	    configurationService.update(PREDICATE, settings);
	} catch (NotFoundException e) {
	    create(settings);
	}
    }

    private void create(@NonNull ActivitySettings settings) throws DuplicateEntityException {
	configurationService.create(PREDICATE, settings);
    }

    private ActivitySettings newDefaultSettings() {
	return new ActivitySettings(false);
    }

}
