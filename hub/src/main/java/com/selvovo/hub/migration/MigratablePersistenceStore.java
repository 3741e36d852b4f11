package com.selvovo.hub.migration;

import com.selvovo.hub.executor.ProgressTracker;

/**
 * To support migrating a persistence store's contents.
 * Basic idea is we migrate the defining configuration entity, then we migrate its associated persisted data to be
 * associated with the newly created configuration
 */
public interface MigratablePersistenceStore {

    /**
     * Does nothing if the store does not need migration.
     * If it does, it migrates data within the persistence store to be compatible with the current version of the
     * persistence store, ensuring migrated associations between configuration and data.
     */
    void migrate(ProgressTracker progressTracker);

    /**
     * Defaults to MAIN; stores whose data the persistence service needs before indexing override
     * this with EARLY.
     */
    default MigrationPhase getPhase() {
        return MigrationPhase.MAIN;
    }

    enum MigrationPhase {
        /**
         * Used for migrating non indexing related elements needed by the persistence service, like artifact handles
         */
        EARLY,
        /**
         * Used for migrating indexes
         */
        MAIN
    }
}
