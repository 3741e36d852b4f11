/*
 * Contract for checking whether stored configuration deltas need migrating, and for migrating them
 * while reporting progress.
 */
package com.selvovo.hub.configuration.delta.sql;

import com.selvovo.hub.executor.ProgressTracker;

public interface ConfigurationDeltaMigrationService {

	boolean configurationDeltaTableNeedsMigration();

	void migrate(ProgressTracker progressTracker);
}
