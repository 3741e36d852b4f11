/*
 * Builds a migration checker over the combined target contexts of all blocking incomplete
 * configuration migration processes. The process list is read on every call to create rather than
 * once at construction.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.configuration.migration.ConfigurationElementMigrationChecker;
import com.selvovo.hub.configuration.migration.ConfigurationElementMigrationCheckerFactory;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.process.ScheduledProcess;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultConfigurationElementMigrationCheckerFactory implements ConfigurationElementMigrationCheckerFactory {

    private final HubContextService hubContextService;
    private final MigrationProcessService migrationProcessService;

    @Inject
    DefaultConfigurationElementMigrationCheckerFactory(HubContextService hubContextService,
            MigrationProcessService migrationProcessService) {

        this.hubContextService = hubContextService;
        this.migrationProcessService = migrationProcessService;
    }

    @Override
    public ConfigurationElementMigrationChecker create() {
        // Folds the target contexts together with union, starting from the empty context, so with
        // no incomplete processes the checker receives an empty context.
        HubContext context = migrationProcessService.listBlockingIncompleteConfigurationMigrationProcesses().stream()
                .map(ScheduledProcess::getTargetContext).reduce(HubContext.empty(), HubContext::union);
        return new ConfigurationElementMigrationChecker(hubContextService, context);
    }
}
