/*
 * Migrates an ArtifactRepository entity, but migrate has an empty body, so this class writes no
 * field of the old repository to the migrated entity.
 */
package com.selvovo.internal.connector.tasktop.sql.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class SqlMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

	@Override
	protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
	}

}
