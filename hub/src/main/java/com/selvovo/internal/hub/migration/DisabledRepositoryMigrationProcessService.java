/*
 * Classifies an incomplete migration process as blocking or not, based on the enabled setting of
 * each artifact repository its target context depends on. The element handles in the context are
 * resolved, their dependencies are expanded, and only repositories are kept. The resulting mix of
 * enabled and disabled repositories then selects the outcome.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.internal.hub.configuration.migration.process.ConfigurationMigrationProcess;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Decides whether an incomplete migration process should be considered blocking, based on
 * whether the repositories referenced by its target context are enabled or disabled.
 */
@Component
class DisabledRepositoryMigrationProcessService {

    private final ConfigurationDependencyService configurationDependencyService;
    private final ElementHandleResolverService elementHandleResolverService;
    private final RepositorySettingsService repositorySettingsService;

    @Inject
    DisabledRepositoryMigrationProcessService(ConfigurationDependencyService configurationDependencyService,
                                              ElementHandleResolverService elementHandleResolverService,
                                              RepositorySettingsService repositorySettingsService) {
        this.configurationDependencyService = configurationDependencyService;
        this.elementHandleResolverService = elementHandleResolverService;
        this.repositorySettingsService = repositorySettingsService;
    }

    /**
     * No repositories gives blocking, and all enabled gives blocking. All disabled gives not
     * blocking. A mix is blocking only while attempts is zero. For example, with A enabled and B
     * disabled, 0 attempts returns true and 1 attempt returns false.
     */
    boolean shouldIncompleteMigrationProcessBeConsideredBlocking(ScheduledProcess process) {
        // Any other process type throws IllegalArgumentException before any lookups happen.
        checkIsMigrationProcess(process);
        Set<ArtifactRepository> referencedRepositories = getReferencedRepositories(process.getTargetContext());
        // A context with no repositories among its dependencies cannot be held up by a disabled
        // repository, so it stays blocking.
        if (referencedRepositories.isEmpty()) {
            return true;
        }
        boolean areAnyRepositoriesDisabled = referencedRepositories.stream().anyMatch(this::isRepositoryDisabled);
        boolean areAnyRepositoriesEnabled = referencedRepositories.stream().anyMatch(Predicates.not(this::isRepositoryDisabled));
        if (areAnyRepositoriesDisabled) {
            // both disabled and enabled repositories: blocking only until the first attempt
            if (areAnyRepositoriesEnabled) {
                return process.getAttempts() < 1;
            } else {
                // all repositories are disabled
                return false;
            }
        }
        return true;
    }

    private void checkIsMigrationProcess(ScheduledProcess process) {
        Preconditions.checkArgument(PersistenceStoreMigrationProcess.TYPE.equals(process.getType())
                || IntegrationMigrationProcess.TYPE.equals(process.getType())
                || ConfigurationMigrationProcess.TYPE.equals(process.getType()),
                "process must have type %s, %s, or %s",
                PersistenceStoreMigrationProcess.TYPE, IntegrationMigrationProcess.TYPE,
                ConfigurationMigrationProcess.TYPE);
    }

    private Set<ArtifactRepository> getReferencedRepositories(HubContext context) {
        // Handles that fail to resolve are dropped through the empty Optional. Dependencies of all
        // resolved elements are flattened and only ArtifactRepository instances are kept. The
        // immutable set collapses a repository shared by several elements into one entry.
        return context.getElementHandles().stream()
                .map(elementHandleResolverService::resolveSafely)
                .flatMap(Optional::stream)
                .map(configurationDependencyService::retrieveAllDependencies)
                .flatMap(Collection::stream)
                .flatMap(TypedStream.instancesOf(ArtifactRepository.class))
                .collect(ImmutableSet.toImmutableSet());
    }

    private boolean isRepositoryDisabled(ArtifactRepository repository) {
        // A repository counts as disabled when the settings service reports its handle as not
        // enabled.
        return !repositorySettingsService.isRepositoryEnabled(repository.toHandle());
    }

}
