package com.selvovo.internal.hub.configuration.migration.process;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.spi.ConfigurationMigrationService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.process.ScheduledProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Component for determining the targets of new configuration migration processes and creating {@link ScheduledProcess}
 * instances that will migrate those targets.
 *
 * Each {@link ArtifactRepository} is grouped with the migratable elements that depend only on it; all other
 * migratable elements get a {@link HubContext} of their own.
 */
@Component
class ConfigurationMigrationProcessGenerator {
    private final ConfigurationMigrationService configurationMigrationService;
    private final ConfigurationMigrationProcessTargetFilter filter;
    private final HubContextService hubContextService;

    @Inject
    ConfigurationMigrationProcessGenerator(ConfigurationMigrationService configurationMigrationService,
            ConfigurationMigrationProcessTargetFilter configurationMigrationProcessTargetFilter,
            HubContextService hubContextService) {
        this.configurationMigrationService = configurationMigrationService;
        this.filter = configurationMigrationProcessTargetFilter;
        this.hubContextService = hubContextService;
    }

    /**
     * Produces one scheduled process per target group; an empty set of migratable elements yields
     * an empty list.
     */
    List<ScheduledProcess> generateConfigurationMigrationProcesses() {
        return computeMigrationProcessTargets().stream()
                .map(this::toConfigurationMigrationProcess)
                .collect(Collectors.toList());
    }

    /**
     * Every migratable element lands in exactly one group. For example, repositories R1 and R2,
     * element A depending only on R1, B depending on both and C on neither give groups {R1, A},
     * {R2}, {B} and {C}.
     */
    private List<Set<Object>> computeMigrationProcessTargets() {
        Set<Object> migratableElements = configurationMigrationService.getElementsWithMigrators();
        List<Set<Object>> groupedElements = new ArrayList<>();

        Multimap<ArtifactRepository, Object> dependentsByRepository = filter
                .getRepositoriesAndElementsOnlyDependentOnOneRepository(migratableElements);

        // First group ArtifactRepository targets with their dependent migratable elements
        getRepositories(migratableElements)
                .map(r -> toSet(r, dependentsByRepository))
                .forEach(groupedElements::add);

        // Then group ArtifactRepository independent and multi-dependent migratable elements individually
        Set<Object> elementsNotDependentOnOneRepository = Sets.union(filter
                .getNonRepositoryElementsNotDependentOnRepositories(migratableElements),
                filter.getElementsDependentOnMultipleRepositories(migratableElements));

        // Each remaining element gets a singleton group, so its migration runs and fails
        // independently of the others.
        elementsNotDependentOnOneRepository.stream()
                .map(ImmutableSet::of)
                .forEach(groupedElements::add);

        // Elements depending only on a repository that is not itself migratable are in no group yet,
        // so they also get a singleton group.
        Set<Object> elementsInGroups = groupedElements.stream().flatMap(Set::stream).collect(Collectors.toSet());
        migratableElements.stream()
                .filter(e -> !elementsInGroups.contains(e))
                .map(ImmutableSet::of)
                .forEach(groupedElements::add);

        return groupedElements;
    }

    private Stream<ArtifactRepository> getRepositories(Set<Object> elements) {
        return TypedStream.from(elements)
                .filter(ArtifactRepository.class);
    }

    private Set<Object> toSet(ArtifactRepository repository,
            Multimap<ArtifactRepository, Object> elementsByRepository) {
        // A repository with no single-repository dependents still forms a group holding only
        // itself.
        return ImmutableSet.builder()
                .add(repository)
                .addAll(elementsByRepository.get(repository))
                .build();
    }

    private ScheduledProcess toConfigurationMigrationProcess(Set<Object> elements) {
        // The same context serves as process data and target context; the scheduler compares
        // target contexts to avoid duplicating pending processes.
        HubContext context = hubContextService.create(elements.toArray());
        return ScheduledProcess.builder()
                .type(ConfigurationMigrationProcess.TYPE)
                .processData(context)
                .targetContext(context)
                .create();
    }
}
