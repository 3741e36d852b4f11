/*
 * Lets a hub context proceed only when every artifact repository it touches is enabled. It
 * resolves the context's element handles to objects, collects the configuration dependencies of
 * those objects, and checks each ArtifactRepository in either group against
 * RepositorySettingsService.isRepositoryEnabled.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.repository.RepositorySettingsService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class RepositoryDisabledStateServiceGate implements ServiceGate {

    private final RepositorySettingsService repositorySettingsService;
    private final ElementHandleResolverService handleResolverService;
    private final ConfigurationDependencyService configurationDependencyService;

    RepositoryDisabledStateServiceGate(RepositorySettingsService repositorySettingsService, ElementHandleResolverService handleResolverService, ConfigurationDependencyService configurationDependencyService) {
        this.repositorySettingsService = repositorySettingsService;
        this.handleResolverService = handleResolverService;
        this.configurationDependencyService = configurationDependencyService;
    }

    @Override
    public boolean canProcess(HubContext context) {
        // resolveSafely yields an Optional. Handles that fail to resolve are dropped without
        // error, so they do not block processing.
        List<Object> handles = context.getElementHandles().stream()
                .map(handleResolverService::resolveSafely)
                .flatMap(Optional::stream)
                .collect(Collectors.toList());

        // Collected into a set so a dependency shared by several handles is checked only once.
        Set<Object> handleDependencies = handles.stream()
                .map(configurationDependencyService::retrieveAllDependencies)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // allMatch stops at the first disabled repository. It returns true when there are no
        // repositories at all, so contexts without repositories always pass. Non-repository
        // objects are filtered out before the check.
        return ImmutableList.builder()
                .addAll(handles)
                .addAll(handleDependencies)
                .build().stream()
                .filter(ArtifactRepository.class::isInstance)
                .map(ArtifactRepository.class::cast)
                .map(ArtifactRepository::toHandle)
                .allMatch(repositorySettingsService::isRepositoryEnabled);
    }

}
