/*
 * Resolves each element handle in a HubContext to its object and passes the resolved set, with the
 * process's progress tracker, to ConfigurationMigrationService. Handles that cannot be resolved
 * are dropped, and when none resolve the service is not called at all.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.configuration.spi.ConfigurationMigrationService;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.ProgressTracker;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Component for running configuration migrators.
 */
@Component
class ConfigurationMigrationProcessConfigurationMigrator {
    private final ElementHandleResolverService elementHandleResolverService;
    private final ConfigurationMigrationService configurationMigrationService;

    @Inject
    ConfigurationMigrationProcessConfigurationMigrator(ElementHandleResolverService elementHandleResolverService,
            ConfigurationMigrationService configurationMigrationService) {
        this.elementHandleResolverService = elementHandleResolverService;
        this.configurationMigrationService = configurationMigrationService;
    }

    /**
     * Called from ConfigurationMigrationProcess.run, already inside ApplicationScope.
     */
    void migrate(ProgressTracker progressTracker, HubContext context) {
        Set<Object> elementsToMigrate = getElementsToMigrate(context);
        if (!elementsToMigrate.isEmpty()) {
            configurationMigrationService.migrateElements(progressTracker, elementsToMigrate);
        }
    }

    /**
     * resolveSafely yields an Optional per handle, and flatMap(Optional::stream) keeps only
     * present values. For example, a context of three handles where one resolves empty gives a set
     * of two objects. Collecting to a Set also merges handles that resolve to equal objects.
     */
    private Set<Object> getElementsToMigrate(HubContext context) {
        return context.getElementHandles().stream()
                .map(elementHandleResolverService::resolveSafely)
                .flatMap(Optional::stream)
                .collect(Collectors.toSet());
    }
}
