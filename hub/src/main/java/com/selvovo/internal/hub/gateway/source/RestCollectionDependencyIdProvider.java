/*
 * Reports the artifact repositories used by a RestCollection's model fields as its configuration
 * dependencies. getImmediateDependencyIds gathers the distinct repository handles from the
 * collection and pairs each one with the configuration type that the type service gives for
 * ArtifactRepository.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.ConfigurationDependencyIdProvider;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides IDs for Artifact Repositories dependencies.
 * 
 */
@Component
class RestCollectionDependencyIdProvider implements ConfigurationDependencyIdProvider {
    /**
     * Resolves the configuration type reported for each repository handle.
     */
    private final ConfigurationTypeService typeService;

    @Inject
    RestCollectionDependencyIdProvider(ConfigurationTypeService typeService) {
        this.typeService = typeService;
    }

    @Override
    public Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(final Object element) {
        if (element instanceof RestCollection) {
            // The type lookup runs once per handle, and every entry carries that same
            // ArtifactRepository type. The handles are already deduplicated, so each entry's key
            // is unique.
            return getModelFieldRepositoryHandles((RestCollection) element).stream()
                    .map(h -> Maps.<Object, ConfigurationType>immutableEntry(h,
                            typeService.getConfigurationType(ArtifactRepository.class)))
                    .collect(Collectors.toSet());
        }
        // Any other element, including null (instanceof is false for null), has no dependencies
        // here, so it gets an empty immutable set.
        return ImmutableSet.of();
    }

    /**
     * A collection with no model field repositories gives an empty set, so it has no dependencies.
     */
    private Set<ArtifactRepositoryHandle> getModelFieldRepositoryHandles(RestCollection collection) {
        // Collected into a set, so repositories shared by several fields give one dependency.
        return collection.getModelFieldRepositories().stream().map(ModelFieldRepository::getRepositoryHandle)
                .collect(Collectors.toSet());
    }

}
