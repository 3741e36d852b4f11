/*
 * Answers whether the configuration delta table can be listed. It asks the migration service
 * whether any rows still need migration and remembers a positive answer.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaMigrationService;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaTableAvailabilityService {
	private final ConfigurationDeltaMigrationService migrationService;
	private final AtomicBoolean isMigrated = new AtomicBoolean();

	@Inject
	ConfigurationDeltaTableAvailabilityService(ConfigurationDeltaMigrationService migrationService) {
		this.migrationService = migrationService;
	}

	/**
	 * Once a check finds nothing to migrate, the flag stays true and later calls skip the
	 * database. Until then, every call runs the query again.
	 */
	public boolean isListAvailable() {
		return isMigrated.get() || checkIfMigratedAndGet();
	}

	private boolean checkIfMigratedAndGet() {
		isMigrated.set(!migrationService.configurationDeltaTableNeedsMigration());
		return isMigrated.get();
	}
}
