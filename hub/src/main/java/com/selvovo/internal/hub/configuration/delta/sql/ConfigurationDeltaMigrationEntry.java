/*
 * Holds one configuration delta row during migration: its ID, the configuration version it was
 * stored in, and the delta text itself, none of which change after construction.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;

import lombok.NonNull;

public class ConfigurationDeltaMigrationEntry extends SqlStorageServiceMigratorEntry {
	private final String id;
	private final ConfigurationVersion configurationVersion;
	private final String configurationDelta;

	/**
	 * Lombok's NonNull on each parameter adds a null check, so passing null for any argument
	 * throws a NullPointerException before the fields are set.
	 */
	protected ConfigurationDeltaMigrationEntry(@NonNull String id,
			@NonNull ConfigurationVersion configurationVersion, @NonNull String configurationDelta) {
		super(false);
		this.id = id;
		this.configurationVersion = configurationVersion;
		this.configurationDelta = configurationDelta;
	}

	public String getId() {
		return id;
	}

	public ConfigurationVersion getConfigurationVersion() {
		return configurationVersion;
	}

	public String getConfigurationDelta() {
		return configurationDelta;
	}
}
