/*
 * Splits incomplete scheduled processes into migration groups and finds the migration process for
 * a given integration. A process counts as a migration when its type is the integration,
 * persistence store or configuration migration type. Incomplete migrations are split into
 * configuration and non-configuration lists, and each list keeps only the processes the
 * disabled-repository service judges blocking. The full incomplete list and each per-integration
 * lookup are cached in "migrationProcesses". They are reused until clearCache evicts every entry,
 * so a caller sees stale lists until that happens.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.internal.hub.configuration.migration.process.ConfigurationMigrationProcess;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
@CacheConfig(cacheNames = "migrationProcesses")
public class MigrationProcessService {

    private final ScheduledProcessService scheduledProcessService;
    private final HubContextService hubContextService;
    private final DisabledRepositoryMigrationProcessService disabledRepositoryMigrationProcessService;
    private final ApplicationContext applicationContext;

    /**
     * Everything except configuration migrations, which means the integration and persistence
     * store migration types.
     */
    public List<ScheduledProcess> listBlockingIncompleteNonConfigurationMigrationProcesses() {
        return listIncompleteMigrationProcesses(hasType(ConfigurationMigrationProcess.TYPE).negate());
    }

    public List<ScheduledProcess> listBlockingIncompleteConfigurationMigrationProcesses() {
        return listIncompleteMigrationProcesses(hasType(ConfigurationMigrationProcess.TYPE));
    }

    /**
     * The cached list is fetched through self(), not this, so the call goes through the cache
     * proxy. The type predicate runs before the blocking check, so the disabled-repository service
     * only sees processes of the wanted kind.
     */
    private List<ScheduledProcess> listIncompleteMigrationProcesses(Predicate<ScheduledProcess> predicate) {
        return self().listIncompleteMigrationProcesses().stream()
            .filter(predicate)
            .filter(disabledRepositoryMigrationProcessService::shouldIncompleteMigrationProcessBeConsideredBlocking)
            .collect(Collectors.toList());
    }

    /**
     * Returns all incomplete migration processes.
     */
    @Cacheable
    public List<ScheduledProcess> listIncompleteMigrationProcesses() {
        // This method takes no arguments, so it uses a single cache entry that is reused until
        // clearCache runs.
        return scheduledProcessService.listIncomplete().stream()
            .filter(this::isMigrationProcess)
            .collect(Collectors.toList());
    }

    /**
     * Returns the latest integration migration process, if any, for the provided Integration.
     */
    @Cacheable
    public Optional<ScheduledProcess> getLatestIntegrationMigrationProcess(Integration integration) {
        // Picks the first matching process in the order that list() returns them. The cache key is
        // the integration argument, so each integration keeps its own entry.
        return scheduledProcessService.list().stream()
            .filter(hasType(IntegrationMigrationProcess.TYPE))
            .filter(p -> contextMatchesElement(p.getTargetContext(), integration))
            .findFirst();
    }

    /**
     * The body is empty on purpose, because the annotation evicts every cached entry when the
     * method is called through the proxy.
     */
    @CacheEvict(allEntries = true)
    public void clearCache() {
    }



    private boolean contextMatchesElement(HubContext context, Object element) {
        // A process targets the element when its target context shares at least one item with the
        // context built for that element. An empty intersection means the two are unrelated.
        return !context.intersection(hubContextService.create(element)).isEmpty();
    }

    private boolean isMigrationProcess(ScheduledProcess scheduledProcess) {
        return hasType(IntegrationMigrationProcess.TYPE)
            .or(hasType(PersistenceStoreMigrationProcess.TYPE))
            .or(hasType(ConfigurationMigrationProcess.TYPE))
            .test(scheduledProcess);
    }

    private Predicate<ScheduledProcess> hasType(ProcessType type) {
        return process -> type.equals(process.getType());
    }

    // resolves the proxied bean so that calls go through the cache
    private MigrationProcessService self() {
        return applicationContext.getBean(MigrationProcessService.class);
    }

    public MigrationProcessService(ScheduledProcessService scheduledProcessService,
                                   HubContextService hubContextService,
                                   DisabledRepositoryMigrationProcessService disabledRepositoryMigrationProcessService,
                                   ApplicationContext applicationContext) {
        this.scheduledProcessService = scheduledProcessService;
        this.hubContextService = hubContextService;
        this.disabledRepositoryMigrationProcessService = disabledRepositoryMigrationProcessService;
        this.applicationContext = applicationContext;
    }
}
