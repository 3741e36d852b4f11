/*
 * Keeps the artifact summary storage processes in the ScheduledProcessService in step with the
 * artifact-and-model mappings. From field mappings whose value transformation has a
 * copy-unmapped-by-label ValueToArtifactHandleMappingConfiguration, it collects artifact schema
 * scopes and merges them per repository id. It then compares the result with the stored processes
 * of ArtifactSummaryStorageProcess.TYPE. Repositories that left the mappings lose their incomplete
 * processes, and new repositories get one. A repository whose latest completed process used
 * another scope has its cache cleared and a new process created. Delayed re-creations run on the
 * executor after twelve hours, and processMap holds their futures so later calls can cancel them.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheStorageService;
import com.selvovo.internal.hub.collection.artifacts.search.ArtifactSchemaScopeSearchScope;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactSummaryStorageProcessScheduler {

    /**
     * Wait before a delayed re-creation runs: twelve hours, handed to the executor as 43,200,000
     * milliseconds.
     */
    private static final Duration RESCHEDULE_DELAY = Duration.ofHours(12);

    private final ScheduledProcessService scheduledProcessService;

    private final ArtifactAndModelMappingService artifactModelMappingService;

    private final ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService;

    private final HubExecutorService executorService;

    private final HubContextService hubContextService;

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    /**
     * Pending delayed re-creations, keyed by the id of the process each will create. A concurrent
     * map, because the executor thread removes its own entry while scheduling calls add and cancel
     * entries. While it is empty, a non-forced pass also queues re-creations for repositories that
     * have completed processes.
     */
    private final Map<String, Future<?>> processMap = Maps.newConcurrentMap();

    @Inject
    ArtifactSummaryStorageProcessScheduler(ScheduledProcessService scheduledProcessService,
            ArtifactAndModelMappingService artifactModelMappingService,
            ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService,
            @ApplicationScope HubExecutorService executorService, HubContextService hubContextService,
            ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        this.scheduledProcessService = scheduledProcessService;
        this.artifactModelMappingService = artifactModelMappingService;
        this.artifactSummaryCacheStorageService = artifactSummaryCacheStorageService;
        this.executorService = executorService;
        this.hubContextService = hubContextService;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

    /**
     * Full pass over every mapping that has a repository handle: matching processes are kept, and
     * processes are only added or replaced where needed.
     */
    public void scheduleProcesses() {
        scheduleProcessesForMappings(getMappings(), false);
    }

    /**
     * Forced pass that considers only this repository's mappings; true selects the branch of
     * updateScheduledProcesses that replaces the existing processes instead of keeping them. If no
     * mapping belongs to the repository, the call does nothing.
     */
    public void scheduleForRepository(String repositoryId) {
        scheduleProcessesForMappings(
                getMappings().filter(
                        mapping -> Preconditions.checkNotNull(mapping.getRepositoryHandle()).getId().equals(repositoryId)),
                true);
    }

    /**
     * Reschedule a particular process after a delay.
     *
     * @param artifactSummaryStorageProcessModel
     */
    public void rescheduleProcess(ArtifactSummaryStorageProcessModel artifactSummaryStorageProcessModel) {
        // The process is only built here; it reaches the ScheduledProcessService when the delayed
        // task runs twelve hours later, and until then it can be cancelled through processMap.
        scheduleWithDelay(
                createProcess(artifactSummaryStorageProcessModel.getRepositoryId(), artifactSummaryStorageProcessModel.getSearchScope()));
    }

    /**
     * Dropping mappings without a repository handle keeps later grouping by handle free of null
     * keys. An empty stream makes the whole scheduling pass return early, without cancelling
     * anything.
     */
    private Stream<ArtifactAndModelMapping> getMappings() {
        try {
            return artifactModelMappingService.list().stream().filter(mapping -> mapping.getRepositoryHandle() != null);
        } catch (ConfigurationUnavailableException e) {
            // Configuration unavailable: no mappings.
            return Stream.of();
        }
    }

    /**
     * An empty mapping list returns early and leaves stored processes untouched; otherwise both
     * steps read the same merged map.
     */
    private void scheduleProcessesForMappings(Stream<ArtifactAndModelMapping> mappings, boolean clearMatchedDataTriggered) {
        List<ArtifactAndModelMapping> mappingsList = mappings.collect(Collectors.toList());
        if (!mappingsList.isEmpty()) {
            Map<String, SearchScope> mergedSearchScopes = computeMergedSearchScopesPerRepository(mappingsList.stream());
            rescheduleDelayedProcesses(mergedSearchScopes, clearMatchedDataTriggered);
            updateScheduledProcesses(mergedSearchScopes, clearMatchedDataTriggered);
        }
    }

    /**
     * Repositories whose mappings produced no schema scopes are left out, so
     * updateScheduledProcesses treats them as gone. Two handles with the same id would make
     * Collectors.toMap throw IllegalStateException.
     */
    private Map<String, SearchScope> computeMergedSearchScopesPerRepository(Stream<ArtifactAndModelMapping> mappings) {
        return collectArtifactSchemaScopesPerRepository(mappings).entrySet().stream().filter(entry -> !entry.getValue().isEmpty()).collect(
                Collectors.toMap(entry -> entry.getKey().getId(),
                        entry -> SearchScope.inArtifactSchemaScopes(entry.getKey(), entry.getValue())));
    }

    /**
     * The cast needs every scope to be an ArtifactSchemaScopeSearchScope and throws
     * ClassCastException otherwise.
     */
    private Map<ArtifactRepositoryHandle, List<ArtifactSchemaScope>> collectArtifactSchemaScopesPerRepository(
            Stream<ArtifactAndModelMapping> mappings) {
        return collectSearchScopesForEachMapping(mappings)
                .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().stream()
                        .flatMap(searchScope -> ((ArtifactSchemaScopeSearchScope) searchScope).getArtifactSchemaScopes().stream())
                        .collect(Collectors.toList())));
    }

    /**
     * Mappings are grouped by their own repository handle, so every schema scope a mapping yields
     * is filed under that handle. Per handle, a Set removes equal scopes coming from several
     * mappings, and the list built from it does not keep the original order.
     */
    private Map<ArtifactRepositoryHandle, List<SearchScope>> collectSearchScopesForEachMapping(Stream<ArtifactAndModelMapping> mappings) {
        return mappings.collect(
                Collectors.groupingBy(ArtifactAndModelMapping::getRepositoryHandle, Collectors.mapping(mapping -> getSearchScopes(mapping)
                        .collect(Collectors.toList()), Collectors.toList())))
                .entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, repositoryAndSearchScopesEntry -> repositoryAndSearchScopesEntry.getValue().stream()
                        .flatMap(Collection::stream).collect(Collectors.toSet()).stream().collect(Collectors.toList())));
    }

    /**
     * Runs only on a non-forced pass while no delayed task is pending, such as the first pass
     * after start-up. Example: if r1 is in the merged map and has a completed process, a new r1
     * process is queued for twelve hours later; repositories with no completed process are
     * skipped.
     */
    private void rescheduleDelayedProcesses(Map<String, SearchScope> repositorySearchScopeMap, boolean clearMatchedDataTriggered) {
        if (!clearMatchedDataTriggered && processMap.isEmpty()) {
            List<ScheduledProcess> completedProcesses = scheduledProcessService.list().stream()
                    .filter(process -> ArtifactSummaryStorageProcess.TYPE.equals(process.getType()))
                    .filter(((Predicate<ScheduledProcess>) this::isNotCompleted).negate()).collect(Collectors.toList());
            Set<String> processRepositories = getProcessRepositories(completedProcesses);
            repositorySearchScopeMap.keySet().stream().filter(repositoryId -> processRepositories.contains(repositoryId))
                    .forEach(repositoryId -> scheduleWithDelay(createProcess(repositoryId, repositorySearchScopeMap.get(repositoryId))));
        }
    }

    /**
     * Example: two configurations whose search scopes both point at handle H, with schema scopes
     * [A, B] and [B, C], give one scope for H over [A, B, C]. Configurations without a search
     * scope add nothing.
     */
    private Stream<SearchScope> getSearchScopes(ArtifactAndModelMapping mapping) {
        return getConfiguration(getFieldMappings(mapping)).filter(c -> c.isCopyUnmappedByLabel())
                .map(ValueToArtifactHandleMappingConfiguration::getSearchScope).flatMap(Optional::stream)
                .collect(Collectors.groupingBy(ValueToArtifactHandleMappingConfiguration.SearchScope::getRepositoryHandle))
                .entrySet().stream().map(e -> SearchScope.inArtifactSchemaScopes(e.getKey(),
                        e.getValue().stream().map(ValueToArtifactHandleMappingConfiguration.SearchScope::getSchemaScopes).flatMap(Collection::stream)
                                .distinct().collect(Collectors.toList())));
    }

    private Stream<FieldMapping> getFieldMappings(ArtifactAndModelMapping mapping) {
        return mapping.getMappings().getFieldMappings().stream();
    }

    private Stream<ValueToArtifactHandleMappingConfiguration> getConfiguration(Stream<FieldMapping> fieldMappings) {
        // The configuration is read from a copy of each non-null transformation, and only
        // ValueToArtifactHandleMappingConfiguration instances pass on.
        return fieldMappings.map(Mapping::getValueTransformation).filter(Objects::nonNull)
                .map(transformation -> transformation.copy().getConfiguration()).flatMap(TypedStream.instancesOf(ValueToArtifactHandleMappingConfiguration.class));
    }

    private void updateScheduledProcesses(Map<String, SearchScope> repositorySearchScopeMap, boolean clearMatchedDataTriggered) {
        List<ScheduledProcess> processes = scheduledProcessService.list().stream()
                .filter(process -> ArtifactSummaryStorageProcess.TYPE.equals(process.getType())).collect(Collectors.toList());
        Set<String> processRepositories = getProcessRepositories(processes);
        // Splits processes into those whose repository is still in the merged map (true) and those
        // whose repository left it (false). processRepositories also counts repositories whose
        // only process has finished.
        Map<Boolean, List<ScheduledProcess>> partitionedProcesses = processes.stream().collect(Collectors.partitioningBy(
                p -> repositorySearchScopeMap.keySet().contains(((ArtifactSummaryStorageProcessModel) p.getProcessData()).getRepositoryId())));
        // delete scheduled processes associated with repositories no longer in the mappings
        cancelObsoleteProcesses(partitionedProcesses.get(false));
        // delete scheduled processes and create new ones per repository
        if (clearMatchedDataTriggered) {
            // Completed processes only lose any pending delayed task here, since deletion is
            // skipped for them.
            partitionedProcesses.get(true).forEach(this::cancelFutureAndDeleteScheduledProcess);
            repositorySearchScopeMap.entrySet().stream().forEach(entry -> scheduleProcess(createProcess(entry.getKey(), entry.getValue())));
        } else {
            // schedule processes for repositories that do not have existing processes
            repositorySearchScopeMap.entrySet().stream().filter(e -> !processRepositories.contains(e.getKey()))
                    .forEach(e -> scheduleProcess(createProcess(e.getKey(), e.getValue())));
            // schedule and delete processes whose scope have changed
            replaceProcessesWithChangedSearchScopes(partitionedProcesses.get(true), repositorySearchScopeMap, processRepositories);
        }
    }

    private Set<String> getProcessRepositories(List<ScheduledProcess> processes) {
        return processes.stream().map(process -> ((ArtifactSummaryStorageProcessModel) process.getProcessData()).getRepositoryId())
                .collect(Collectors.toSet());

    }

    private void cancelObsoleteProcesses(List<ScheduledProcess> processes) {
        processes.stream().filter(this::isNotCompleted).forEach(this::invalidateCacheAndDeleteProcess);
    }

    private void replaceProcessesWithChangedSearchScopes(List<ScheduledProcess> processes, Map<String, SearchScope> repositorySearchScopeMap,
            Set<String> processRepositories) {
        // Only each repository's most recently completed process is compared, so a repository
        // whose processes are all incomplete keeps them unchanged.
        processRepositories.forEach(repositoryId -> calculateMostRecentCompletedProcessPerRepository(repositoryId, processes).ifPresent(process -> {
            SearchScope processSearchScope = ((ArtifactSummaryStorageProcessModel) process.getProcessData()).getSearchScope();
            String processRepositoryId = ((ArtifactSummaryStorageProcessModel) process.getProcessData()).getRepositoryId();
            if (!processSearchScope.equals(repositorySearchScopeMap.get(processRepositoryId))) {
                invalidateCacheAndDeleteProcess(process);
                scheduleProcess(createProcess(processRepositoryId, repositorySearchScopeMap.get(processRepositoryId)));
            }
        }));
    }

    /**
     * Processes without a completion instant are ignored; on equal completion times Stream.max
     * keeps the earlier one in the list.
     */
    private Optional<ScheduledProcess> calculateMostRecentCompletedProcessPerRepository(String repositoryId, List<ScheduledProcess> processes) {
        return processes.stream()
                .filter(process -> ((ArtifactSummaryStorageProcessModel) process.getProcessData()).getRepositoryId().equals(repositoryId))
                .filter(process -> process.getCompleted().isPresent())
                .max(Comparator.comparingLong(process -> process.getCompleted().get().toEpochMilli()));
    }

    private void invalidateCacheAndDeleteProcess(ScheduledProcess p) {
        // Every cache entry of the repository created up to now is removed before the process is
        // cancelled or deleted.
        artifactSummaryCacheStorageService.removeCacheEntriesCreatedBefore(((ArtifactSummaryStorageProcessModel) p.getProcessData()).getRepositoryId(),
                Instant.now());
        cancelFutureAndDeleteScheduledProcess(p);
    }

    private void cancelFutureAndDeleteScheduledProcess(ScheduledProcess process) {
        // Cancelling with interruption stops a delayed reschedule that is still waiting.
        if (processMap.containsKey(process.getId())) {
            processMap.remove(process.getId()).cancel(true);
        }
        // Completed processes stay in the service; delete failures are swallowed so the caller's
        // pass continues.
        if (isNotCompleted(process)) {
            try {
                scheduledProcessService.delete(process.getId());
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    private boolean isNotCompleted(ScheduledProcess process) {
        return !process.getCompleted().isPresent();
    }

    private void scheduleWithDelay(ScheduledProcess process) {
        try {
            // If the executor rejects the task, nothing is stored and no re-creation happens.
            Future<?> scheduledProcessFuture = executorService.schedule(() -> createAndScheduleProcess(process), RESCHEDULE_DELAY.toMillis(),
                    TimeUnit.MILLISECONDS);
            processMap.put(process.getId(), scheduledProcessFuture);
        } catch (RejectedExecutionException e) {
            // ignore
        }
    }

    private void createAndScheduleProcess(ScheduledProcess process) {
        // The entry goes first so that cancelFutureAndDeleteScheduledProcess does not cancel, with
        // interruption, the very task running this code.
        processMap.remove(process.getId());
        invalidateCacheAndDeleteProcess(process);
        scheduleProcess(process);
    }

    private ScheduledProcess createProcess(String repositoryId, SearchScope searchScope) {
        // Builds the process without storing it; the informational context comes from the
        // repository the registry returns for this id.
        ScheduledProcess process = ScheduledProcess.builder().type(ArtifactSummaryStorageProcess.TYPE)
                .processData(new ArtifactSummaryStorageProcessModel(repositoryId, searchScope))
                .informationalContext(hubContextService.create(artifactRepositoryRegistry.retrieveById(repositoryId))).create();
        return process;
    }

    private ScheduledProcess scheduleProcess(final ScheduledProcess process) {
        // ensure that there is only one process associated with the repository
        cleanupIncompleteProcessesForRepository(((ArtifactSummaryStorageProcessModel) process.getProcessData()).getRepositoryId());
        scheduledProcessService.create(process);
        return process;
    }

    private void cleanupIncompleteProcessesForRepository(String repositoryId) {
        // Completed processes are kept, since rescheduleDelayedProcesses and
        // replaceProcessesWithChangedSearchScopes read them. Delete errors here are not caught,
        // and pending futures in processMap are left alone.
        scheduledProcessService.list().stream().filter(process -> ArtifactSummaryStorageProcess.TYPE.equals(process.getType()))
                .filter(this::isNotCompleted)
                .filter(process -> ((ArtifactSummaryStorageProcessModel) process.getProcessData()).getRepositoryId().equals(repositoryId))
                .map(ScheduledProcess::getId).forEach(scheduledProcessService::delete);
    }
}
