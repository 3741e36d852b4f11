package com.selvovo.hub.configuration.migration;

import java.util.Optional;

/**
 * Handles storing and retrieving configuration migration state
 * 
 * Implementations must be thread-safe.
 *
 */
public interface ConfigurationMigrationStateStorageService {
	/**
	 * Stores the given migration state, replacing any previous state
	 */
	void store(ConfigurationMigrationState migrationState);

	/**
	 * @return the migrations state or none if no state has been persisted
	 */
	Optional<ConfigurationMigrationState> retrieve();
}
