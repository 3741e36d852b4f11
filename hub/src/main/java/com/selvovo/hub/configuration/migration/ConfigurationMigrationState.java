/*
 * Holds the last migration identifier as a non-null value object; equality and hashing depend only
 * on that identifier, so two states with the same identifier compare equal.
 */
package com.selvovo.hub.configuration.migration;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the migration identifier last used to perform a configuration migration.
 *
 */
public class ConfigurationMigrationState {
	private final String migrationIdentifier;

	public ConfigurationMigrationState(String migrationIdentifier) {
		this.migrationIdentifier = Preconditions.checkNotNull(migrationIdentifier);
	}

	public String getMigrationIdentifier() {
		return migrationIdentifier;
	}

	@SuppressWarnings("null")
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		ConfigurationMigrationState other = ConfigurationMigrationState.class.cast(obj);
		return migrationIdentifier.equals(other.migrationIdentifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(migrationIdentifier);
	}
}
