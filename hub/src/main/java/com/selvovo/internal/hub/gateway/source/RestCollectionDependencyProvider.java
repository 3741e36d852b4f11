/*
 * Resolves which artifact repositories a RestCollection depends on, for the configuration
 * dependency graph. It takes the dependency IDs from RestCollectionDependencyIdProvider, keeps
 * those that are ArtifactRepositoryHandle instances and looks each one up in the
 * ArtifactRepositoryRegistry. Dependents are never reported.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationDependencyProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RestCollectionDependencyProvider implements ConfigurationDependencyProvider {

    private final RestCollectionDependencyIdProvider restCollectionDependencyIdProvider;

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    @Inject
    RestCollectionDependencyProvider(RestCollectionDependencyIdProvider restCollectionDependencyIdProvider,
            ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        this.restCollectionDependencyIdProvider = restCollectionDependencyIdProvider;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

    /**
     * Uses only the key of each dependency entry; non-handle keys are filtered out, and handles
     * whose repository no longer exists are dropped instead of failing the call.
     */
    @Override
    public Set<Object> getImmediateDependencies(Object element) {
        return restCollectionDependencyIdProvider.getImmediateDependencyIds(element).stream().map(Map.Entry::getKey)
                .flatMap(TypedStream.instancesOf(ArtifactRepositoryHandle.class)).map(this::retrieveRepositorySafely)
                .flatMap(Optional::stream).collect(Collectors.toSet());
    }

    /**
     * Dependents of a RestCollection are not tracked here, so the set is always empty.
     */
    @Override
    public Set<Object> getImmediateDependents(Object element) {
        return ImmutableSet.of();
    }

    /**
     * Only NotFoundException is turned into an empty result; any other exception from the registry
     * propagates to the caller.
     */
    private Optional<ArtifactRepository> retrieveRepositorySafely(ArtifactRepositoryHandle handle) {
        try {
            return Optional.of(artifactRepositoryRegistry.retrieve(handle));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }
}
