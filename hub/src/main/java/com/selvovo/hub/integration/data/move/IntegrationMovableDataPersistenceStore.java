package com.selvovo.hub.integration.data.move;

import com.selvovo.hub.executor.ProgressTracker;

import java.util.List;

/**
 * Store for records which are moved from a source integration to a target integration.
 */
public interface IntegrationMovableDataPersistenceStore {

    /**
     * Chooses when a store's moveData runs relative to the other stores during a migration.
     */
    public enum MovePhase {
        /**
         * Move phase should be executed at the "main" phase of the migration, i.e., when all other records are being
         * migrated
         */
        MAIN,
        /**
         * Move phase should be executed _after_ all records have been migrated; use this phase when the entity being
         * moved points to records in other persistence stores, e.g., with artifact foreign keys
         */
        FINAL
    };

    /**
     * Each model describes one source-to-target move; a single call may carry several of them.
     */
    void moveData(ProgressTracker tracker, List<MoveIntegrationDataModel> moveDataModels);

    /**
     * Stores that hold references into other stores should override this with FINAL so that the
     * records they point to exist first.
     */
    default MovePhase getPhase() {
        return MovePhase.MAIN;
    }

}
