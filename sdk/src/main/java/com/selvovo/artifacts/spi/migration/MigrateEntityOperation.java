package com.selvovo.artifacts.spi.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.Operation;

/**
 * Migrates an entity (repository, handle, schema scope, search definition, link, ...) saved with an older schema of
 * the connector: the runtime prepares the migrated entity with the current schema and the values it could carry
 * over; the operation sets the rest from the old entity.
 *
 * @param <T>
 *            the kind of entity migrated
 */
public abstract class MigrateEntityOperation<T> implements Operation {

	protected abstract void migrate(T oldEntity, MutableEntity migratedEntity);

	/**
	 * Called by the runtime.
	 */
	public void execute(T oldEntity, MutableEntity migratedEntity) {
		// Nothing is returned: the result is whatever migrate sets on migratedEntity.
		migrate(oldEntity, migratedEntity);
	}
}
