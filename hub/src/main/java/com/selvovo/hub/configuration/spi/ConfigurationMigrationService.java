package com.selvovo.hub.configuration.spi;

import com.selvovo.hub.executor.ProgressTracker;

import java.util.Set;

/**
 * Service responsible for migrating Hub Configuration.
 * <p>
 * Implementations must be thread-safe.
 */
public interface ConfigurationMigrationService {

	/**
	 * Migrate all passed in configuration live model objects
	 * using the corresponding {@link ConfigurationElementMigrator ConfigurationElementMigrators}
	 * and persist the migrated elements
	 */
	void migrateElements(ProgressTracker tracker, Set<Object> configurationElements);

	/**
	 * @return the set of configuration elements
	 * that have a registered {@link ConfigurationElementMigrator ConfigurationElementMigrator}.
	 */
	Set<Object> getElementsWithMigrators();
}
