/*
 * Registers a configuration invariant for repository settings that hands checking entirely to the
 * settings object's own validate method and returns its status unchanged.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.repository.RepositorySettings;

import org.springframework.stereotype.Component;

@Component
class ValidRepositorySettingsConfigurationInvariant extends ConfigurationInvariant<RepositorySettings> {

    @Override
    public ValidationStatus validate(RepositorySettings element) {
        return element.validate();
    }
}
