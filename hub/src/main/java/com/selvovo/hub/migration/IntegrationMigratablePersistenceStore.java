package com.selvovo.hub.migration;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;

/**
 * To support migrating a persistence store's contents.
 * Basic idea is we migrate the defining configuration entity, then we migrate its associated persisted data to be
 * associated with the newly created configuration
 */
public interface IntegrationMigratablePersistenceStore {

    /**
     * Does nothing if the given integration does not need migration.
     * If it does, it migrates persistence store to be compatible with the current version of the integration,
     * and then reassociates it with the given newly migrated integration
     */
    void migrate(Integration migratedIntegration, ProgressTracker progressTracker);

    /**
     * @return whether your persistence store supports migrating multiple integrations independently in parallel
     * (non-exclusively). Generally this is true, however if you don't know you are thread safe,
     * return false to be safe.
     */
    default boolean supportsParallelMigration() {
        // Returning false makes this store's migration exclusive rather than run beside other
        // integrations.
        return true;
    }
}
