/*
 * Resolves the configuration elements that a given element refers to.
 * ReflectiveDependencyIdProvider supplies pairs of a referenced id (or a List of ids) and the
 * target configuration type. Each id is looked up through that type's persistence service. Ids
 * with no stored element are skipped, and the found elements are merged into one set.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ReflectiveDependencyProvider {

    /**
     * Resolved through the Provider on every retrieval rather than once at construction.
     */
    private final Provider<ConfigurationManagementService> configurationManagementService;
    private final ReflectiveDependencyIdProvider reflectiveDependencyIdProvider;

    @Inject
    public ReflectiveDependencyProvider(Provider<ConfigurationManagementService> configurationManagementService,
            ReflectiveDependencyIdProvider reflectiveDependencyIdProvider) {
        this.configurationManagementService = configurationManagementService;
        this.reflectiveDependencyIdProvider = reflectiveDependencyIdProvider;
    }

    public Set<Object> getImmediateDependencies(Object element) {
        // Each pair's key is the id value and its value is the configuration type it points into;
        // duplicates collapse in the returned set.
        return this.reflectiveDependencyIdProvider.getImmediateDependencyIds(element).stream()
                .flatMap(id -> dependencies(id.getKey(), id.getValue()).stream()).collect(Collectors.toSet());
    }

    private List<Object> dependencies(Object target, ConfigurationType targetType) {
        List<Object> elementIds;
        // A List key stands for several referenced ids, so ["a", "b"] gives two lookups; any other
        // value is treated as a single id.
        if (target instanceof List) {
            elementIds = (List) target;
        } else {
            elementIds = ImmutableList.of(target);
        }

        Class<?> typeClass = targetType.getConfigurationClass();

        return elementIds.stream().map(id -> retrieveSafely(targetType, typeClass, id)).flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private <T> Optional<T> retrieveSafely(ConfigurationType targetType, Class<T> type, Object id) {
        ModelClassDescriptor<T> descriptor = new ModelClassDescriptor<>(targetType);
        try {
            return Optional
                    .of(configurationManagementService.get().getConfigurationPersistenceService(type)
                            .retrieve(descriptor.getIdPredicate(id)));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

}
