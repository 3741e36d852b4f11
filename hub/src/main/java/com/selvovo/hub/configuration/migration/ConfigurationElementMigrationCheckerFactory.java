package com.selvovo.hub.configuration.migration;

/**
 * Each call to create takes a new snapshot, so a checker should not be reused across migrations.
 */
public interface ConfigurationElementMigrationCheckerFactory {
	/**
	 * Creates a configuration element migration checker
	 * that has a snapshot of the configuration elements that have
	 * not been migrated.
	 * 
	 * @return a configuration element migration checker
	 */
	ConfigurationElementMigrationChecker create();
}
