/*
 * Reports whether configuration migration is finished, either for the whole hub or for one element
 * together with its dependencies. Both get methods fetch the blocking incomplete migration
 * processes from MigrationProcessService. The per-element variant keeps only processes whose
 * target context overlaps the element's context. computeAggregateStatus then folds the processes
 * into one status, rating each one through createStatus from the error provider and the process
 * monitor. Results live in the migrationStatus cache until clearCache evicts them or the entry
 * expires.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatus;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessErrorProvider;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.internal.hub.migration.MigrationProcessService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheConfig(cacheNames = MigrationStatusCacheConfiguration.CACHE_NAME)
class DefaultConfigurationMigrationStatusProvider implements ConfigurationMigrationStatusProvider {

    private final MigrationProcessService migrationProcessService;
    private final ScheduledProcessMonitor scheduledProcessMonitor;
    private final ScheduledProcessErrorProvider scheduledProcessErrorProvider;
    private final ConfigurationDependencyService configurationDependencyService;
    private final HubContextService hubContextService;
    private final ConfigurationMigrationStateService configurationMigrationStateService;

    @Inject
    DefaultConfigurationMigrationStatusProvider(MigrationProcessService migrationProcessService,
            ScheduledProcessMonitor scheduledProcessMonitor, ScheduledProcessErrorProvider scheduledProcessErrorProvider,
            ConfigurationDependencyService configurationDependencyService, HubContextService hubContextService,
            ConfigurationMigrationStateService configurationMigrationStateService) {
        this.migrationProcessService = migrationProcessService;
        this.scheduledProcessMonitor = scheduledProcessMonitor;
        this.scheduledProcessErrorProvider = scheduledProcessErrorProvider;
        this.configurationDependencyService = configurationDependencyService;
        this.hubContextService = hubContextService;
        this.configurationMigrationStateService = configurationMigrationStateService;
    }

    /**
     * The constant key makes every caller of get() share one entry, while get(Object) entries in
     * the same cache are keyed by the element itself.
     */
    @Cacheable(key = "'aggregateStatus'")
    @Override
    public ConfigurationMigrationStatus get() {
        List<ScheduledProcess> incompleteProcesses = migrationProcessService
                .listBlockingIncompleteConfigurationMigrationProcesses();
        return computeAggregateStatus(incompleteProcesses);
    }

    /**
     * Keyed by the element argument under Spring's default key generation, so the element's equals
     * and hashCode decide when a cached status is reused.
     */
    @Cacheable
    @Override
    public ConfigurationMigrationStatus get(Object element) {

        // Dependencies are added so that a migration touching any of them also blocks the element;
        // the set drops a dependency equal to the element itself.
        Set<Object> elements = ImmutableSet.builder().add(element)
                .addAll(configurationDependencyService.retrieveAllDependencies(element)).build();

        HubContext context = hubContextService.create(elements.toArray());

        // A process counts only if its target context shares at least one element with this
        // context; for example, element A depending on B matches a process targeting {B, C} but
        // not one targeting {C}.
        List<ScheduledProcess> relatedProcesses = migrationProcessService
                .listBlockingIncompleteConfigurationMigrationProcesses().stream()
                .filter(p -> !context.intersection(p.getTargetContext()).isEmpty()).collect(Collectors.toList());

        return computeAggregateStatus(relatedProcesses);
    }

    /**
     * Evicts every entry, both the aggregate status and all per-element statuses.
     */
    @CacheEvict(allEntries = true)
    @Override
    public void clearCache() {
        // intentionally blank, cache annotation alone is sufficient, this is just a place to host the annotation
    }

    /**
     * Priority runs all PENDING, then any IN_ERROR, then IN_PROGRESS; for example [PENDING,
     * IN_ERROR, IN_PROGRESS] gives IN_ERROR with the errors of the failing processes, and
     * [PENDING, IN_PROGRESS] gives IN_PROGRESS.
     */
    private ConfigurationMigrationStatus computeAggregateStatus(List<ScheduledProcess> incompleteProcesses) {
        if (incompleteProcesses.isEmpty()) {
            ProcessStatus processStatus = ProcessStatus.COMPLETED;

            // With no incomplete processes, a scheduled migration that the state service still
            // reports as required shows as PENDING instead of COMPLETED.
            if (configurationMigrationStateService.isScheduledConfigurationMigrationRequired()) {
                processStatus = ProcessStatus.PENDING;
            }
            return new ConfigurationMigrationStatus(processStatus, ImmutableList.of());
        }
        List<ConfigurationMigrationStatus> statuses = incompleteProcesses.stream()//
                .map(this::createStatus)//
                .collect(Collectors.toList());
        // extractProcessStatus builds a fresh stream for each check because a stream can be
        // consumed only once.
        if (extractProcessStatus(statuses).allMatch(ProcessStatus.PENDING::equals)) {
            return new ConfigurationMigrationStatus(ProcessStatus.PENDING, ImmutableList.of());
        } else if (extractProcessStatus(statuses).anyMatch(ProcessStatus.IN_ERROR::equals)) {
            return new ConfigurationMigrationStatus(ProcessStatus.IN_ERROR, aggregateErrors(statuses));
        } else {
            // not all pending, but no errors either
            return new ConfigurationMigrationStatus(ProcessStatus.IN_PROGRESS, ImmutableList.of());
        }
    }

    private Stream<ProcessStatus> extractProcessStatus(List<ConfigurationMigrationStatus> statuses) {
        return statuses.stream().map(ConfigurationMigrationStatus::getStatus);
    }

    /**
     * Concatenates the error lists in process order; PENDING and IN_PROGRESS statuses add nothing
     * because they carry empty lists.
     */
    private List<ApplicationError> aggregateErrors(List<ConfigurationMigrationStatus> statuses) {
        return statuses.stream()//
                .map(ConfigurationMigrationStatus::getErrors)//
                .flatMap(Collection::stream)//
                .collect(Collectors.toList());
    }

    /**
     * An associated error takes precedence even if the process is currently running; otherwise the
     * monitor's set of running ids decides between IN_PROGRESS and PENDING.
     */
    private ConfigurationMigrationStatus createStatus(ScheduledProcess incompleteProcess) {
        Optional<ApplicationError> error = scheduledProcessErrorProvider.findAssociatedError(incompleteProcess);
        if (error.isPresent()) {
            return new ConfigurationMigrationStatus(ProcessStatus.IN_ERROR, ImmutableList.of(error.get()));
        }
        return scheduledProcessMonitor.getCurrentlyProcessingProcessIds().contains(incompleteProcess.getId())
                ? new ConfigurationMigrationStatus(ProcessStatus.IN_PROGRESS, ImmutableList.of())
                : new ConfigurationMigrationStatus(ProcessStatus.PENDING, ImmutableList.of());
    }

}
