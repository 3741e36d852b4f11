/*
 * Supplies the immediate dependency ids of a configuration element, each paired with its
 * configuration type, by passing the call straight to the reflective id provider, with no
 * filtering or caching of its own.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.ConfigurationDependencyIdProvider;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.internal.hub.configuration.types.ReflectiveDependencyIdProvider;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationDependencyIdProvider implements ConfigurationDependencyIdProvider {

    private final ReflectiveDependencyIdProvider reflectiveDependencyHandleProvider;

    @Inject
    DefaultConfigurationDependencyIdProvider(ReflectiveDependencyIdProvider reflectiveDependencyHandleProvider) {
        this.reflectiveDependencyHandleProvider = reflectiveDependencyHandleProvider;
    }

    /**
     * The returned set is whatever the reflective provider builds; no copy is made here.
     */
    @Override
    public Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(Object element) {
        return reflectiveDependencyHandleProvider.getImmediateDependencyIds(element);
    }
}
