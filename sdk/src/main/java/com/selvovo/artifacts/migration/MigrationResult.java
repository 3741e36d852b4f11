package com.selvovo.artifacts.migration;

import com.google.common.base.Preconditions;

/**
 * The outcome of an {@link EntityMigration}: the migrated entity.
 */
public final class MigrationResult<T> {

	private final T migratedEntity;

	public MigrationResult(T migratedEntity) {
		// A result always holds an entity, because a null migratedEntity fails here with a
		// NullPointerException.
		this.migratedEntity = Preconditions.checkNotNull(migratedEntity, "Must provide a migratedEntity");
	}

	public T getMigratedEntity() {
		return migratedEntity;
	}
}
