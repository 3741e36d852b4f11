/*
 * Records a successful migration and answers whether a migration should be performed.
 */
package com.selvovo.hub.migration;

public interface MigrationStateService {

    void recordSuccessfulMigration();

    boolean shouldPerformMigration();
}
