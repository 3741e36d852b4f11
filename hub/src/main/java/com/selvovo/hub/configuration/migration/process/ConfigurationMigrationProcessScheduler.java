package com.selvovo.hub.configuration.migration.process;

/**
 * Only an interface; the shown code declares no implementation or caller of it.
 */
public interface ConfigurationMigrationProcessScheduler {

    /**
     * Schedules a process to migrate the configuration for the current hub version.
     */
    public void scheduleConfigurationMigration();
}
