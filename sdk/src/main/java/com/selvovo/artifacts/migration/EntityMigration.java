package com.selvovo.artifacts.migration;

/**
 * The migration of one entity (repository, handle, link, search definition) to the current form
 * the connector expects.
 */
public interface EntityMigration<T> {

	/**
	 * True if the entity is outdated; only then {@link #migrate()} should be called.
	 */
	boolean isMigrationRequired();

	/**
	 * Call this only when isMigrationRequired is true; the result holds the migrated entity.
	 */
	MigrationResult<T> migrate();
}
