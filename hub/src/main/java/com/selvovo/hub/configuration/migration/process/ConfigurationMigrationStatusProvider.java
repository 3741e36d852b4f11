package com.selvovo.hub.configuration.migration.process;

/**
 * Provides the status for configuration migrations for all given integrations.
 */
public interface ConfigurationMigrationStatusProvider {

    /**
     * Gets the status of all migrations that are blocking startup.
     * If multiple migrations exist, they are rolled up as follows:
     * - if all migrations are COMPLETED, this status is COMPLETED
     * - if any migration is IN_ERROR, this status is IN_ERROR
     * - if any migration is IN_PROGRESS or PENDING, this status is IN_PROGRESS or PENDING
     */
    public ConfigurationMigrationStatus get();

    /**
     * @see #get() for status rollups based on multiple migrations.
     */
    public ConfigurationMigrationStatus get(Object integration);

    /**
     * Must call this after modifying any ScheduledProcess items to reflect updated status.
     */
    public void clearCache();
}
