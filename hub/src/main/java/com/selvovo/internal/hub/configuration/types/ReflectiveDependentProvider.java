/*
 * Finds the configuration elements that refer to a given element, the reverse of
 * ReflectiveDependencyProvider. It first narrows the registered types to those with an accessor
 * annotated @References whose target class the element is an instance of. It then lists every
 * effective element of those types. It keeps the elements whose own immediate dependencies,
 * compared as HubContexts, intersect the given element.
 */
package com.selvovo.internal.hub.configuration.types;

import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.internal.hub.configuration.reflection.MethodDiscovery;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ReflectiveDependentProvider {

    private final ConfigurationTypeService configurationTypeService;
    private final Provider<ConfigurationManagementService> configurationManagementService;
    private final ReflectiveDependencyProvider reflectiveDependencyProvider;
    private final HubContextService hubContextService;

    @Inject
    public ReflectiveDependentProvider(ConfigurationTypeService configurationTypeService,
            Provider<ConfigurationManagementService> configurationManagementService,
            ReflectiveDependencyProvider reflectiveDependencyProvider, HubContextService hubContextService) {
        this.configurationTypeService = configurationTypeService;
        this.configurationManagementService = configurationManagementService;
        this.reflectiveDependencyProvider = reflectiveDependencyProvider;
        this.hubContextService = hubContextService;
    }

    /**
     * Each candidate element of a matching type has its dependencies resolved from storage, so
     * cost grows with the number of elements of those types.
     */
    public Set<Object> getImmediateDependents(Object configurationElement) {
        return getDependentTypes(configurationElement).stream() //
                .map(ConfigurationType::getConfigurationClass) //
                .map(this::list) //
                .flatMap(Collection::stream) //
                .filter(e -> elementDependsOn(e, configurationElement)) //
                .collect(Collectors.toSet());
    }

    private Set<ConfigurationType> getDependentTypes(Object element) {
        return this.configurationTypeService.getTypes().stream().filter(t -> typeDependsOn(t, element))
                .collect(Collectors.toSet());
    }

    private boolean typeDependsOn(ConfigurationType type, Object element) {
        for (Method accessor : new MethodDiscovery().discoverAccessors(type.getConfigurationClass())) {
            References references = accessor.getAnnotation(References.class);
            if (references != null) {
                if (references.target().isInstance(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean elementDependsOn(Object element, Object possibleDependency) {
        Set<Object> dependencies = this.reflectiveDependencyProvider.getImmediateDependencies(element);
        // The element's dependencies and the possible dependency are each wrapped in a HubContext
        // through the context service. Equality between them is then decided by the intersection
        // rather than by comparing the objects directly.
        HubContext context = this.hubContextService.create(dependencies.stream().toArray(size -> new Object[size]));
        return !context.intersection(this.hubContextService.create(possibleDependency)).isEmpty();
    }

    private <T> List<T> list(Class<T> type) {
        // Reads from the effective persistence service. TypedStream.filter(type) keeps only
        // instances of the requested class.
        return TypedStream
                .from(this.configurationManagementService.get().getEffectiveConfigurationPersistenceService(type)
                        .list())
                .filter(type).collect(Collectors.toList());
    }

}
