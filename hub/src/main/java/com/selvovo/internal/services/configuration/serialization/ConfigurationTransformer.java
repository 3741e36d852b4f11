/*
 * Produces changed Configurations from an existing one. One method turns every Integration entity
 * into a disabled, rebuilt copy. The other swaps all SecuritySettings entities for a single given
 * one. Both work on the entity multimap returned by mutableCopy() and wrap it in a new
 * Configuration with the original prohibited types.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.security.settings.SecuritySettings;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationTransformer {

    public Configuration disableIntegrations(Configuration configuration) {

        Preconditions.checkNotNull(configuration, "Must provide a configuration");
        ListMultimap<Class<?>, Object> configurationCopy = configuration.mutableCopy().getEntitiesByType();
        // The helper's removeAll empties the Integration key before putAll adds the disabled
        // copies back, so the number of integrations and their relative order stay the same.
        configurationCopy.putAll(Integration.class, removeAndDisableIntegrations(configurationCopy));
        return new Configuration(configuration.getProhibitedTypes(), configurationCopy);

    }

    public Configuration replaceSecuritySettings(Configuration configuration, SecuritySettings newSecuritySettings) {
        Preconditions.checkNotNull(configuration, "Must provide a configuration");
        Preconditions.checkNotNull(newSecuritySettings, "Must provide security settings");
        ListMultimap<Class<?>, Object> configurationCopy = configuration.mutableCopy().getEntitiesByType();
        // replaceValues drops every existing SecuritySettings value and leaves exactly one; if
        // there was none, the new settings are simply added.
        configurationCopy.replaceValues(SecuritySettings.class, ImmutableList.of(newSecuritySettings));
        return new Configuration(configuration.getProhibitedTypes(), configurationCopy);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<Integration> removeAndDisableIntegrations(ListMultimap<Class<?>, Object> configurationCopy) {
        // Each value under the Integration key is cast to Integration, so a value of another type
        // there fails with ClassCastException. Each is rebuilt through copy() with enabled set to
        // false.
        return (List) configurationCopy.removeAll(Integration.class).stream().map(Integration.class::cast)
                .map(i -> i.copy().enabled(false).generateCollectionPairs().create()).collect(Collectors.toList());
    }
}
