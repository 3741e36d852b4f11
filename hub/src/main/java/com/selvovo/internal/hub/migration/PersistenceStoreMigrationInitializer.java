/*
 * Starts the persistence store migration when the processing lifecycle publishes its initialize
 * event, by calling PersistenceStoreMigrationService.migrate.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersistenceStoreMigrationInitializer implements ProcessingLifecycleListener<ProcessingLifecycleInitializeEvent> {
    
    private final PersistenceStoreMigrationService migrationService;

    @Inject
    PersistenceStoreMigrationInitializer(PersistenceStoreMigrationService migrationService) {
        this.migrationService = checkNotNull(migrationService);
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleInitializeEvent event) {
        // This runs on the thread that delivers the event, so the listener returns only after
        // migrate returns or throws.
        migrationService.migrate();
    }
}
